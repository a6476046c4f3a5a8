/*
 * Tests the RuntimeOptions reader by setting system properties and checking what its static
 * readers, public fields and listeners report. Before each test the whole property table is cloned
 * and System.err is redirected into a buffer. Both are put back afterwards, so one test's settings
 * never reach the next, and warnings can be checked as text. Static readers whose first result the
 * class keeps are called by reflection on a copy loaded through a new class loader, so each such
 * call reads the properties as a first use would. Instance fields are checked after construction
 * or after resetOptions.
 */
package apple.awt;

import static org.junit.jupiter.api.Assertions.*;

import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sun.awt.SunToolkit;

/**
 * Runs in a JVM with the options of stubs/ (see pom.xml). Static results that RuntimeOptions keeps
 * for the life of its class are read from a copy of the class loaded anew.
 */
public class RuntimeOptionsTest {

	/**
	 * Snapshot restored by restoreProperties; a clone is needed because setProperties replaces the
	 * live table, and holding the live object itself would keep the test's changes.
	 */
	private Properties saved;
	/**
	 * Receives everything the code under test prints to System.err; takeErr empties it between
	 * checks.
	 */
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private PrintStream savedErr;

	@BeforeEach
	void saveProperties() {
		saved = (Properties) System.getProperties().clone();
		savedErr = System.err;
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void restoreProperties() {
		System.setProperties(saved);
		System.setErr(savedErr);
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, and an empty call sets nothing.
	 */
	private static void set(String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			System.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	/**
	 * Returns only what was printed since the previous call, so each check sees its own warnings.
	 */
	private String takeErr() {
		String text = err.toString();
		err.reset();
		return text;
	}

	/**
	 * The loader's parent is null, so it asks only the bootstrap loader before loading
	 * RuntimeOptions again from the test classes' location; each call gives a separate copy whose
	 * static fields start unset.
	 */
	private static Class<?> fresh() throws Exception {
		URL classes = RuntimeOptions.class.getProtectionDomain().getCodeSource().getLocation();
		return new URLClassLoader(new URL[] { classes }, null).loadClass(RuntimeOptions.class.getName());
	}

	/**
	 * Finds a declared no-argument static method by name, private ones included, and returns its
	 * boxed result.
	 */
	private static Object call(Class<?> c, String name) throws Exception {
		Method method = c.getDeclaredMethod(name);
		method.setAccessible(true);
		return method.invoke(null);
	}

	/** Sets the properties, then calls a static method of RuntimeOptions loaded anew. */
	private Object freshCall(String name, String... keysAndValues) throws Exception {
		set(keysAndValues);
		// Properties go in before the copy is loaded, so its first read sees them.
		return call(fresh(), name);
	}

	@Test
	void mainListsEachKeyWithItsDefault() {
		// System.out is swapped to capture main's listing and is restored in finally even if main
		// throws.
		PrintStream savedOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			RuntimeOptions.main(new String[0]);
		} finally {
			System.setOut(savedOut);
		}
		Map<String, String> defaults = new HashMap<>();
		String key = null;
		// Lines pair up as a key then its default: substring(10) drops the ten characters of
		// Property:' and the closing quote, and substring(16) drops the sixteen of Default Value
		// with its colon and spaces.
		for (String line : out.toString().split("\\R")) {
			if (line.startsWith("Property:'")) {
				key = line.substring(10, line.length() - 1);
			} else if (line.startsWith("Default Value : ")) {
				defaults.put(key, line.substring(16));
			}
		}
		assertEquals(37, defaults.size());
		assertEquals("true", defaults.get(RuntimeOptions.kUseQuartzKey));
		assertEquals("BLIT_SCROLL_MODE", defaults.get("apple.awt.graphics.ScrollMode"));
		assertEquals("2", defaults.get(RuntimeOptions.kEnableLazyDrawingQueueSizeKey));
		assertEquals("true", defaults.get(RuntimeOptions.kRenderLineKey));
		assertEquals("off", defaults.get(RuntimeOptions.kTextAntialiasingKey));
		assertEquals("false", defaults.get(RuntimeOptions.kForceSafeUserPositionKey));
		// Checks that the key line and its default line are adjacent, joined by the platform line
		// separator.
		assertTrue(out.toString().contains("Property:'" + RuntimeOptions.kRenderLineKey + "'" + System.lineSeparator() + "Default Value : true"));
	}

	@Test
	void scaleFactorComesFromTheNativeCodeAndIsKept() throws Exception {
		// With no uiScale set the copy reports 1; a second copy then sees 2, and changing the
		// property to 3 still gives 2, because that copy kept its first result.
		assertEquals(1f, freshCall("getScaleFactor"));
		Class<?> c = fresh();
		set("sun.java2d.uiScale", "2");
		assertEquals(2f, call(c, "getScaleFactor"));
		set("sun.java2d.uiScale", "3");
		assertEquals(2f, call(c, "getScaleFactor"));
	}

	@Test
	void rendererFollowsItsProperties() throws Exception {
		// With nothing set, Quartz is chosen and the key is written back as true, which the next
		// line reads.
		assertEquals(RuntimeOptions.Quartz, freshCall("getRenderer"));
		assertEquals("true", System.getProperty(RuntimeOptions.kUseQuartzKey));
		// FALSE in capitals still counts as false; the OpenGL key wins when both keys are true.
		assertEquals(RuntimeOptions.Sun, freshCall("getRenderer", RuntimeOptions.kUseQuartzKey, "FALSE"));
		assertEquals(RuntimeOptions.OpenGL, freshCall("getRenderer", RuntimeOptions.kUseQuartzKey, "true", RuntimeOptions.kUseOpenGLKey, "True"));
		assertEquals("", takeErr());
	}

	@Test
	void rendererIsQuartzWhenTheScaleFactorIsNotOne() throws Exception {
		// A scale of 2 overrides an explicit false, writes the key back as true and prints a
		// warning.
		assertEquals(RuntimeOptions.Quartz, freshCall("getRenderer", RuntimeOptions.kUseQuartzKey, "false", "sun.java2d.uiScale", "2"));
		assertEquals("true", System.getProperty(RuntimeOptions.kUseQuartzKey));
		assertTrue(takeErr().contains("Warning: User Interface Resolution != 1.0"));

		// Cleared because the previous call wrote the key back; when the key is absent the scale
		// still forces Quartz, but without a warning.
		System.clearProperty(RuntimeOptions.kUseQuartzKey);
		assertEquals(RuntimeOptions.Quartz, freshCall("getRenderer", RuntimeOptions.kUseOpenGLKey, "true"));
		assertEquals("true", System.getProperty(RuntimeOptions.kUseQuartzKey));
		assertEquals("", takeErr());
	}

	@Test
	void antialiasingFollowsItsProperties() throws Exception {
		// The readers return 2 for on and 1 for off, matching the word in any case.
		assertEquals(2, freshCall("getAntialiasing", RuntimeOptions.kAntialiasingKey, "ON"));
		assertEquals(1, freshCall("getAntialiasing", RuntimeOptions.kAntialiasingKey, "off"));
		assertEquals("", takeErr());
		System.clearProperty(RuntimeOptions.kAntialiasingKey);
		assertEquals(1, freshCall("getAntialiasing"));
		// The deprecated key is still honoured, and each use prints a deprecation warning.
		assertEquals(2, freshCall("getAntialiasing", "com.apple.macosx.AntiAliasedGraphicsOn", "true"));
		assertTrue(takeErr().contains("com.apple.macosx.AntiAliasedGraphicsOn has been deprecated"));
		assertEquals(1, freshCall("getAntialiasing", "com.apple.macosx.AntiAliasedGraphicsOn", "FALSE"));
		assertTrue(takeErr().contains("has been deprecated"));
	}

	@Test
	void scaleFactorTurnsOnOnlyADefaultedAntialiasing() throws Exception {
		// An explicit off stays off at scale 2; only when the key is cleared does the scale turn
		// antialiasing on and write on back to the property.
		assertEquals(1, freshCall("getAntialiasing", RuntimeOptions.kAntialiasingKey, "off", "sun.java2d.uiScale", "2"));
		System.clearProperty(RuntimeOptions.kAntialiasingKey);
		assertEquals(2, freshCall("getAntialiasing"));
		assertEquals("on", System.getProperty(RuntimeOptions.kAntialiasingKey));
	}

	@Test
	void textAntialiasingFollowsItsPropertiesThenTheGraphicsSetting() throws Exception {
		// Precedence traced here: the text key, then the deprecated text key, then 0 when nothing
		// is set, then the graphics antialiasing key, then a scale other than 1.
		assertEquals(2, freshCall("getTextAntialiasing", RuntimeOptions.kTextAntialiasingKey, "on"));
		assertEquals(1, freshCall("getTextAntialiasing", RuntimeOptions.kTextAntialiasingKey, "OFF"));
		System.clearProperty(RuntimeOptions.kTextAntialiasingKey);
		assertEquals(2, freshCall("getTextAntialiasing", "com.apple.macosx.AntiAliasedTextOn", "TRUE"));
		assertTrue(takeErr().contains("com.apple.macosx.AntiAliasedTextOn has been deprecated"));
		assertEquals(1, freshCall("getTextAntialiasing", "com.apple.macosx.AntiAliasedTextOn", "false"));
		// Cleared so that the later calls fall through past the deprecated key.
		System.clearProperty("com.apple.macosx.AntiAliasedTextOn");

		assertEquals(0, freshCall("getTextAntialiasing"));
		assertEquals(2, freshCall("getTextAntialiasing", RuntimeOptions.kAntialiasingKey, "on"));
		assertEquals(1, freshCall("getTextAntialiasing", RuntimeOptions.kAntialiasingKey, "off"));
		System.clearProperty(RuntimeOptions.kAntialiasingKey);
		assertEquals(2, freshCall("getTextAntialiasing", "sun.java2d.uiScale", "2"));
	}

	@Test
	void setTextAntialiasingReplacesTheValueAndMinusOneRereads() throws Exception {
		// One copy serves the whole test, so the value passed to the setter is what the reader
		// returns.
		Class<?> c = fresh();
		Method setter = c.getMethod("setTextAntialiasing", int.class);
		set(RuntimeOptions.kTextAntialiasingKey, "on");
		setter.invoke(null, 1);
		assertEquals(1, call(c, "getTextAntialiasing"));
		// Passing Unknown drops the stored value, so the reader goes back to the property, which
		// still says on.
		setter.invoke(null, RuntimeOptions.Unknown);
		assertEquals(2, call(c, "getTextAntialiasing"));
	}

	@Test
	void flagsAreTrueOrFalseInAnyCaseElseTheirDefault() {
		set(RuntimeOptions.kEnableQ2DXKey, "TRUE", RuntimeOptions.kOptimizeShapesKey, "False",
				RuntimeOptions.kAdjustForJavaDrawingKey, "no", RuntimeOptions.kShowGrowBoxKey, "false",
				RuntimeOptions.kBrushMetalRoundedKey, "true");
		// The constructor reads the properties into public fields; no is neither word, so
		// AdjustForJavaDrawing keeps its default true, and UseBrushMetalRounded stays false until
		// the look key is also true.
		RuntimeOptions options = new RuntimeOptions();
		assertTrue(options.EnableQ2DX);
		assertFalse(options.OptimizeShapes);
		assertTrue(options.AdjustForJavaDrawing);
		assertFalse(options.ShowGrowBox);
		assertTrue(options.RenderLine);
		assertFalse(options.UseBrushMetalRounded);

		set(RuntimeOptions.kBrushMetalLookKey, "true");
		options.resetOptions();
		assertTrue(options.UseBrushMetalRounded);
	}

	@Test
	void lazyDrawingNumbersAreClamped() {
		set(RuntimeOptions.kEnableLazyDrawingQueueSizeKey, "5000", RuntimeOptions.kLazyFlushingFPS, "0");
		RuntimeOptions options = new RuntimeOptions();
		// 5000 is lowered to 3125 and a rate of 0 is raised to 1; a size of 1 is raised to 2.
		assertEquals(3125, options.EnableLazyDrawingQueueSize);
		assertEquals(1, options.LazyFlushingFPS);

		set(RuntimeOptions.kEnableLazyDrawingQueueSizeKey, "1", RuntimeOptions.kLazyFlushingFPS, "30");
		options.resetOptions();
		assertEquals(2, options.EnableLazyDrawingQueueSize);
		assertEquals(30, options.LazyFlushingFPS);

		set(RuntimeOptions.kEnableLazyDrawingQueueSizeKey, "100", RuntimeOptions.kLazyFlushingFPS, "fast");
		options.resetOptions();
		assertEquals(100, options.EnableLazyDrawingQueueSize);
		// An unparseable rate gives 60.
		assertEquals(60, options.LazyFlushingFPS);

		set(RuntimeOptions.kEnableLazyDrawingQueueSizeKey, "big", RuntimeOptions.kEnableLazyDrawingKey, "false");
		options.resetOptions();
		// With lazy drawing off, an unparseable size leaves the earlier 100; with it on, the same
		// value gives 2.
		assertEquals(100, options.EnableLazyDrawingQueueSize);
		set(RuntimeOptions.kEnableLazyDrawingKey, "true");
		options.resetOptions();
		assertEquals(2, options.EnableLazyDrawingQueueSize);
	}

	@Test
	void renderingHintsAreReadFromTheirWords() {
		RuntimeOptions options = new RuntimeOptions();
		// Defaults before any word is set are 0, 1 and -1; speed, ON and bicubic then give 1, 2
		// and 2.
		assertEquals(0, options.Rendering);
		assertEquals(1, options.FractionalMetrics);
		assertEquals(-1, options.Interpolation);

		set("apple.awt.Rendering", "speed", "apple.awt.FractionalMetrics", "ON", "apple.awt.Interpolation", "bicubic");
		options.resetOptions();
		assertEquals(1, options.Rendering);
		assertEquals(2, options.FractionalMetrics);
		assertEquals(2, options.Interpolation);

		set("apple.awt.rendering", "Quality", "apple.awt.fractionalmetrics", "off", "apple.awt.interpolation", "nearestneighbor");
		options.resetOptions();
		assertEquals(2, options.Rendering);
		assertEquals(1, options.FractionalMetrics);
		assertEquals(0, options.Interpolation);
	}

	@Test
	void autoreleasePoolThresholdIsClampedAndKeptWhenAbsent() {
		set("apple.awt.AutoreleasePoolThreshold", "-5");
		RuntimeOptions options = new RuntimeOptions();
		// -5 becomes 0 and 200000 becomes 100000; a missing key keeps the previous value, while an
		// unparseable one gives 1000.
		assertEquals(0, options.AutoreleasePoolThreshold);
		set("apple.awt.AutoreleasePoolThreshold", "200000");
		options.resetOptions();
		assertEquals(100000, options.AutoreleasePoolThreshold);
		System.clearProperty("apple.awt.AutoreleasePoolThreshold");
		options.resetOptions();
		assertEquals(100000, options.AutoreleasePoolThreshold);
		set("apple.awt.AutoreleasePoolThreshold", "abc");
		options.resetOptions();
		assertEquals(1000, options.AutoreleasePoolThreshold);
	}

	@Test
	void currentOptionsAreOnePerAppContext() throws Exception {
		RuntimeOptions main = RuntimeOptions.getCurrentOptions();
		assertSame(main, RuntimeOptions.getCurrentOptions());

		RuntimeOptions[] other = new RuntimeOptions[2];
		// The new thread group together with createNewAppContext gives the thread its own
		// AppContext, and so its own options object.
		Thread thread = new Thread(new ThreadGroup("other"), () -> {
			SunToolkit.createNewAppContext();
			other[0] = RuntimeOptions.getCurrentOptions();
			other[1] = RuntimeOptions.getCurrentOptions();
		});
		thread.start();
		// join makes the array writes made on that thread visible here before they are checked.
		thread.join();
		assertNotNull(other[0]);
		assertNotSame(main, other[0]);
		assertSame(other[0], other[1]);
		assertSame(main, RuntimeOptions.getCurrentOptions());
	}

	@Test
	void listenersAreToldInOrderUntilRemoved() {
		RuntimeOptions options = new RuntimeOptions();
		List<String> told = new ArrayList<>();
		PropertyChangeListener first = event -> told.add("first " + event.getPropertyName());
		PropertyChangeListener second = event -> told.add("second " + (event.getSource() == options));
		options.addPropertyChangeListener(first);
		options.addPropertyChangeListener(second);
		// optionsUpdated and resetOptions each tell the listeners in the order they were added,
		// with the class name as property name and the options as source; after removal only the
		// second listener is told.
		options.optionsUpdated();
		options.resetOptions();
		options.removePropertyChangeListener(first);
		options.optionsUpdated();
		assertEquals(List.of("first apple.awt.RuntimeOptions", "second true",
				"first apple.awt.RuntimeOptions", "second true", "second true"), told);
	}

	@Test
	void compatibilityModeReadersAsTheNativeCodeCallsThem() throws Exception {
		// The already loaded class is used because these readers reflect each property change on
		// later calls.
		Class<?> c = RuntimeOptions.class;
		assertEquals(0.5f, call(c, "getCompatibilityTimeout"));
		assertEquals(false, call(c, "getCompatibilityTimeoutSet"));
		assertEquals(false, call(c, "getForcedCompatibilityMode"));
		assertEquals(true, call(c, "isSWTModeOK"));

		set("com.apple.eawt.CocoaComponent.CompatibilityMode.timeout", "2.5", "com.apple.eawt.CocoaComponent.CompatibilityMode", "always");
		assertEquals(2.5f, call(c, "getCompatibilityTimeout"));
		assertEquals(true, call(c, "getForcedCompatibilityMode"));
		assertEquals(true, call(c, "isSWTModeOK"));

		set("com.apple.eawt.CocoaComponent.CompatibilityMode.timeout", "soon", "com.apple.eawt.CocoaComponent.CompatibilityMode", "FALSE");
		// An unparseable timeout falls back to 0.5 and prints a NumberFormatException, yet counts
		// as set because the key is present.
		assertEquals(0.5f, call(c, "getCompatibilityTimeout"));
		assertTrue(takeErr().contains("NumberFormatException"));
		assertEquals(true, call(c, "getCompatibilityTimeoutSet"));
		assertEquals(false, call(c, "getForcedCompatibilityMode"));
		assertEquals(false, call(c, "isSWTModeOK"));
		set("com.apple.eawt.CocoaComponent.CompatibilityMode", "Always");
		// Always with a capital does not force the mode, so only the lower-case word forces it.
		assertEquals(false, call(c, "getForcedCompatibilityMode"));
	}
}
