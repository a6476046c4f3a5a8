import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import apple.awt.RuntimeOptions;

/**
 * Does the hosting runtime's part: takes the current options and prints what they give.
 * Run it as the README says, with -D settings of your own.
 */
public class HostExample {

	public static void main(String[] args) throws Exception {
		RuntimeOptions options = RuntimeOptions.getCurrentOptions();
		System.out.println("scale factor: " + RuntimeOptions.getScaleFactor());
		String[] renderers = { null, "Quartz", "Sun", "OpenGL" };
		System.out.println("renderer: " + renderers[RuntimeOptions.getRenderer()]);
		System.out.println("antialiasing: " + RuntimeOptions.getAntialiasing());
		System.out.println("text antialiasing: " + RuntimeOptions.getTextAntialiasing());
		for (Field field : RuntimeOptions.class.getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				System.out.println(field.getName() + ": " + field.get(options));
			}
		}
	}
}
