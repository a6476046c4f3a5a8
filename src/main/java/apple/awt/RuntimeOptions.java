/*
 * Reads rendering, antialiasing and window-behaviour options from Java system properties and turns
 * them into typed values, falling back to defaults and clamping where the code sets limits. The
 * static getters decide the renderer, antialiasing and text antialiasing on their first call and
 * cache the result, and getScaleFactor caches the native scale factor. Some of these getters write
 * their decision back into the system properties. Per-instance fields are filled by resetOptions,
 * which the constructor calls and which then fires a property change event to registered
 * listeners. getCurrentOptions keeps one instance per AppContext in a weak map, with a one-entry
 * cache of the last context looked up.
 */
package apple.awt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import sun.awt.AppContext;
import sun.java2d.SunGraphics2D;
import sun.security.action.GetPropertyAction;
import sun.security.action.LoadLibraryAction;

/**
 * This class provides access to runtime options. Options are stored as Java system
 * properties. They should be specified with a -D on the command line or can be Set 
 * during runtime via System.setProperty().
 */
public class RuntimeOptions {

	/**
	 * A constant for an unknown renderer.
	 */
    final static public int Unknown = -1;

	/**
	 * A constant for the Quartz Graphics renderer.
	 */
	final static public int Quartz = 1;
	
	/**
	 * A constant for the Sun Java 2D renderer.
	 */
	final static public int Sun = 2;
	
	/**
	 * A constant for the OpenGL renderer.
	 */
	final static public int OpenGL = 3;

	/**
	 * Read only at the default branch of getRenderer; because it equals Quartz, that branch picks
	 * Quartz.
	 */
	final static int RendererDefault 	= Quartz;
	/**
	 * Unknown means not yet decided. Both getRenderer overloads are synchronized static methods,
	 * so the class lock guards this cache.
	 */
	private static int renderer = Unknown;
	
	/**
	 * Stays 0 until getScaleFactor stores the native result; only a positive value counts as
	 * cached.
	 */
	private static float scaleFactor; //AWT Window scale factor, obtained from the native library
	
	/**
	 * Equals Quartz, whose value 1 is the "off" code in getAntialiasing (2 = on, 1 = off).
	 */
	static final int AntialiasingDefault 		= Quartz;
	/**
	 * Used by getTextAntialiasing when no antialiasing property was recognised; 0 is neither the
	 * on (2) nor the off (1) code.
	 */
	static final int TextAntialiasingDefault 	= 0;

	/**
	 * Get the user interface/user space scale factor from the native library.
	 * The value is cached once it has been obtained.
	 * @return the scale factor
	 */
	public static float getScaleFactor() {
		// A native result of 0 or below is never cached, so each later call loads the library and
		// asks again.
		if (scaleFactor > 0) {
			return scaleFactor;
		}
		// The library must be loaded before the native method is called, or the call fails with
		// UnsatisfiedLinkError. It is loaded inside a privileged block so that the load does not
		// depend on the caller's permissions.
		AccessController.doPrivileged(new LoadLibraryAction("awt"));
		scaleFactor = getScaleFactorNative();
		return scaleFactor;
	}
	
	private static native float getScaleFactorNative();
	
	/**
	 * Returns current preferred AWT renderer (Quartz or Sun Java 2D)
	 * Controls Quartz graphics calls via
	 * the apple.awt.graphics.UseQuartz property
	 * If the property has not been set, then the default value will be Quartz.
	 *
	 * @return the renderer to use
	 * @see #getRenderer(SunGraphics2D)
	 */
	synchronized static public int getRenderer () {
		// The argument of the other overload is never read, so passing null gives the same result.
		return getRenderer(null);
	}

	/**
	 * Returns current preferred AWT renderer. (Quartz, Sun Java 2D or OpenGL)
	 * Controls Quartz graphics calls via
	 * the apple.awt.graphics.UseQuartz and apple.awt.graphics.UseOpenGL properties.
	 * 
	 * If the property has not been set, then the default renderer will be set
	 * and stored in the property.
	 * If the scale factor is not 1.0, Quartz is always used.
	 * 
	 * @param graphicsIfNeedsInitialization not used
	 * @return the renderer to use
	 */
	synchronized static public int getRenderer (SunGraphics2D graphicsIfNeedsInitialization) {
		// Once decided, the renderer stays fixed for the life of the class, even if the properties
		// change later.
		if (renderer != Unknown)
			return renderer;
			
		// Set only when UseQuartz was given explicitly, so the resolution warning below is printed
		// only for a user's own choice.
		boolean warn = false;
		String property = System.getProperty(kUseQuartzKey);
		// The match ignores case; null or any other text takes the default branch.
		if ("false".equalsIgnoreCase(property)) {
			warn = true;
			renderer = Sun;
		} else if ("true".equalsIgnoreCase(property)) {
			warn = true;
			renderer = Quartz;
		} else {
				// Writing the choice back means later readers of UseQuartz see "true" rather than
				// an unset property.
				renderer = (RendererDefault == Quartz) ? Quartz : Sun;
				
				// make sure it is set in the property
				System.setProperty(kUseQuartzKey, (renderer == Quartz) ? "true" : "false");
			}
			
		// UseOpenGL=true overrides either UseQuartz outcome. For example, UseQuartz=false with
		// UseOpenGL=true gives OpenGL before the scale check below.
		property = System.getProperty(kUseOpenGLKey);
		if ("true".equalsIgnoreCase(property)) 
			renderer = OpenGL;
				
		// Both Sun and OpenGL are replaced by Quartz when the scale factor is not exactly 1.0. For
		// example, scale 2.0 with UseOpenGL=true yields Quartz and sets UseQuartz to "true".
		// getScaleFactor is reached only when the renderer is not already Quartz, so the default
		// path never touches the native library here.
		if ((renderer != Quartz) && (getScaleFactor() != 1.0)) {
			// apple.awt.graphics.UseQuartz=false will only work for user space coordinates/scale factor = 1, else change to Quartz.
			renderer = Quartz;
			System.setProperty(kUseQuartzKey, "true");
			
			// When UseQuartz was unset, for example when only UseOpenGL was given, the switch to
			// Quartz happens without a message.
			if (warn) {
				System.err.println("Warning: User Interface Resolution != 1.0: Setting apple.awt.graphics.UseQuartz=true");
			}
		}
				
		return renderer;
	}

	/**
	 * Holds 2 for on and 1 for off, or Unknown until getAntialiasing first runs.
	 */
	private static int antialiasing = Unknown;
	/**
	 * Same codes as antialiasing. setTextAntialiasing can overwrite it at any time.
	 */
	private static int textAntialiasing = Unknown;
	/**
	 * Becomes false only when neither antialiasing property was recognised. getTextAntialiasing
	 * reads it to choose its fallback.
	 */
	private static boolean validAntialiasingProperty = true;

	/**
	 * Get preferred Antialiasing state
	 * @return 2 for on, 1 for off
	 */
	static synchronized public int getAntialiasing() {

		// Cached after the first call.
		if (antialiasing != Unknown)
			return antialiasing;

		// Precedence: apple.awt.antialiasing first, then the older AntiAliasedGraphicsOn property,
		// then the default. This read is not wrapped in doPrivileged, unlike the second one.
		String property = System.getProperty(kAntialiasingKey);
		if ("on".equalsIgnoreCase(property)) {
			antialiasing = 2;
		} else if ("off".equalsIgnoreCase(property)) {
			antialiasing = 1;
		} else {
			// The older key is read in a privileged block. Either recognised value prints a notice
			// on stderr.
			String antiAliasedGraphicsOn = AccessController.doPrivileged(
					new GetPropertyAction("com.apple.macosx.AntiAliasedGraphicsOn"));
			if ("true".equalsIgnoreCase(antiAliasedGraphicsOn)) {
				System.err.println("com.apple.macosx.AntiAliasedGraphicsOn has been deprecated. Please switch to apple.awt.Antialiasing.");
				antialiasing = 2;
			} else if ("false".equalsIgnoreCase(antiAliasedGraphicsOn)) {
				System.err.println("com.apple.macosx.AntiAliasedGraphicsOn has been deprecated. Please switch to apple.awt.Antialiasing.");
				antialiasing = 1;
			} else {
				// The default is 1 (off). Marking the property as not recognised lets the
				// scale-factor rule below override this choice.
				antialiasing = AntialiasingDefault;
				validAntialiasingProperty = false;
			}
		}
		
		// Only the default path arrives here with the flag false, so an explicit "off" is kept at
		// any scale. For example, with no property and scale 2.0, antialiasing becomes 2, the
		// property is written as "on", and the flag becomes true.
		if ((antialiasing != 2) && !validAntialiasingProperty) {
			if ((getScaleFactor() != 1.0) && !validAntialiasingProperty) {
				// apple.awt.Antialiasing=off will only work for scale factor = 1,
				// else change to on.
				antialiasing = 2;
				// Writing "on" back makes later readers of the property see the forced value.
				System.setProperty(kAntialiasingKey, "on");
				validAntialiasingProperty = true;
			}	
		}
		
		return antialiasing;
	}
	
	/**
	 * Stores the mode unchecked. Any value except Unknown makes later getTextAntialiasing calls
	 * return it without reading properties; passing Unknown (-1) makes the next call recompute.
	 */
	static synchronized public void setTextAntialiasing(int textMode) {
		textAntialiasing = textMode;
	}
	
	static synchronized public int getTextAntialiasing() {
		if (textAntialiasing != Unknown)
			return textAntialiasing;
		
		// Run first so that antialiasing and validAntialiasingProperty are settled before the
		// fallback below reads them.
		getAntialiasing();
		
		// Same precedence as getAntialiasing: apple.awt.textantialiasing, then the older
		// AntiAliasedTextOn property, then a derived value.
		String property = System.getProperty(kTextAntialiasingKey);
		if ("on".equalsIgnoreCase(property)) {
			textAntialiasing = 2;
		} else if ("off".equalsIgnoreCase(property)) {
			textAntialiasing = 1;
		} else {
			String antiAliasedTextOn = AccessController.doPrivileged(
					new GetPropertyAction("com.apple.macosx.AntiAliasedTextOn"));
			if ("true".equalsIgnoreCase(antiAliasedTextOn)) {
				System.err.println("com.apple.macosx.AntiAliasedTextOn has been deprecated. Please switch to apple.awt.TextAntialiasing.");
				textAntialiasing = 2;
			} else if ("false".equalsIgnoreCase(antiAliasedTextOn)) {
				System.err.println("com.apple.macosx.AntiAliasedTextOn has been deprecated. Please switch to apple.awt.TextAntialiasing.");
				textAntialiasing = 1;
			} else {
				// When the graphics setting was recognised or forced on, text follows it: 2 gives
				// 2 and anything else gives 1. For example, apple.awt.antialiasing=on with no text
				// property gives 2, while no properties at scale 1.0 give 0.
				textAntialiasing = (validAntialiasingProperty)
									? ((antialiasing == 2) ? 2 : 1) : TextAntialiasingDefault;
			}
		}
		
		return textAntialiasing;
	}

	/**
	 * Initializes a new RuntimeOptions object, reading all options from the
	 * system properties.
	 */
	public RuntimeOptions () {
		// Instance fields are set to their defaults before this body runs, then overwritten here.
		// The event this fires reaches nobody, because the listener list is still empty.
		resetOptions();
	}
	
	/**
	 * The pair is replaced as a whole and its fields are final, so a reader without a lock never
	 * matches one context with another context's options.
	 */
	private static MostRecentContextOptionsPair fMostRecentContextOptionsPair = null;
	/**
	 * Keys are AppContexts held weakly, so an entry can be dropped once its context is otherwise
	 * unreachable. The map is wrapped so that single calls are synchronized.
	 */
	private final static Map appContext2OptionsHash = Collections.synchronizedMap(new WeakHashMap(2));
	
	final static class MostRecentContextOptionsPair {
		final AppContext fAppContext;
		final RuntimeOptions fOptions;	
		MostRecentContextOptionsPair (AppContext context, RuntimeOptions options) {
			fAppContext = context;
			fOptions = options;
		}
	}
	
	public static RuntimeOptions getCurrentOptions () {
		AppContext context = AppContext.getAppContext();
		RuntimeOptions options = null;

		MostRecentContextOptionsPair recent = fMostRecentContextOptionsPair;
		// Identity comparison. A hit skips the map and its lock entirely.
		if ((recent != null) && (recent.fAppContext == context)) {	
			options = recent.fOptions;
		} else {
			// Held from the lookup to the put, so that two first calls in one context share one
			// options object.
			synchronized (appContext2OptionsHash) {
				options = (RuntimeOptions) appContext2OptionsHash.get(context);
				
				if (options == null) {
					options = new RuntimeOptions();	
					appContext2OptionsHash.put(context, options);
				}
			}
			
			// Written outside the lock, so callers in different contexts can overwrite each
			// other's pair. That costs only a later map lookup, because the map stays the source
			// of truth.
			fMostRecentContextOptionsPair = new MostRecentContextOptionsPair(context, options);
		}

		return options;
	}
	
	/**
	 * Notifies all registered listeners that these options were changed.
	 */
	public void optionsUpdated () {
		// Old and new values are null and the name is fixed, so listeners learn only that
		// something changed, not which option.
		notifyPropertyChanged(new PropertyChangeEvent(this, 
									"apple.awt.RuntimeOptions", null, null));
	}
	
	/**
	 * Backs the listener methods. Duplicates are allowed, so a listener added twice is notified
	 * twice, and removeElement drops only its first occurrence.
	 */
	private Vector fPropertyChangeListeners = new Vector();
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		synchronized (fPropertyChangeListeners) {
			fPropertyChangeListeners.addElement(listener);
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		synchronized(fPropertyChangeListeners) {
			fPropertyChangeListeners.removeElement(listener);
		}
	}
	
	private void notifyPropertyChanged(final PropertyChangeEvent event) {
		synchronized(fPropertyChangeListeners) {
			// Listeners run on the caller's thread while the list lock is held, so adds and
			// removes from other threads wait until every listener has returned.
			final Enumeration enumeration = fPropertyChangeListeners.elements();
			while (enumeration.hasMoreElements()) {
				final PropertyChangeListener listener = (PropertyChangeListener) enumeration.nextElement();
				listener.propertyChange(event);
			}
		}
	}

	/**
	 * (Re)Sets all Options to the System Defaults, or to the value specified
	 * by a property in the System Properties as a -D from the java command
	 * line or java invocation.
	 * 
	 * If a property is set in an invalid state, the default is used.
	 * However, the property will not be changed to correct the invalid state.
	 */
	public void resetOptions () {
	
		// Everything, including the listener notification, runs inside one privileged action, so
		// the property reads do not depend on the caller's permissions.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
	
		String property;
	
		// Each boolean option uses this pattern: "true" or "false" in any case sets the field, and
		// anything else, including null or "yes", gives the default. The property itself is never
		// corrected.
		property = System.getProperty(kEnableQ2DXKey);
		EnableQ2DX = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : EnableQ2DXDefault);		

		property = System.getProperty(kEnableDeferredUpdatesKey);
		EnableDeferredUpdates = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : EnableDeferredUpdatesDefault);		
			
		property = System.getProperty(kAdjustForJavaDrawingKey);
		AdjustForJavaDrawing = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : AdjustForJavaDrawingDefault);		
		
		property = System.getProperty(kOptimizeShapesKey);
		OptimizeShapes = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : OptimizeShapesDefault);		
		
		property = System.getProperty(kEnableLazyDrawingKey);
		EnableLazyDrawing = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : EnableLazyDrawingDefault);		
		
		// The queue size is read only while lazy drawing is on. Otherwise the field keeps its
		// previous value, which is 2 on a new instance.
		if (EnableLazyDrawing) {
			property = System.getProperty(kEnableLazyDrawingQueueSizeKey);
			try {
				// Unparsable text throws NumberFormatException and falls back to the default. The
				// result is then clamped to [2, 3125]: "1" becomes 2, "10000" becomes 3125, and
				// "500" stays 500.
				EnableLazyDrawingQueueSize = (property == null) ? EnableLazyDrawingQueueSizeDefault : Integer.valueOf(property).intValue();
			} catch (NumberFormatException nfe) {
				EnableLazyDrawingQueueSize = EnableLazyDrawingQueueSizeDefault;
			}
			EnableLazyDrawingQueueSize = (EnableLazyDrawingQueueSize < EnableLazyDrawingQueueSizeMin) ? EnableLazyDrawingQueueSizeMin : EnableLazyDrawingQueueSize;
			EnableLazyDrawingQueueSize = (EnableLazyDrawingQueueSize > EnableLazyDrawingQueueSizeMax) ? EnableLazyDrawingQueueSizeMax : EnableLazyDrawingQueueSize;
		}
		
		// Same parse-and-default scheme. Only the lower clamp can change a value, because the
		// maximum is Integer.MAX_VALUE; for example, "0" or "-5" becomes 1.
		property = System.getProperty(kLazyFlushingFPS);
		try {
			LazyFlushingFPS = (property == null) ? LazyFlushingFPSDefault : Integer.valueOf(property).intValue();
		} catch (NumberFormatException nfe) {
			LazyFlushingFPS = LazyFlushingFPSDefault;
		}
		LazyFlushingFPS = (LazyFlushingFPS < LazyFlushingFPSMin) ? LazyFlushingFPSMin : LazyFlushingFPS;
		LazyFlushingFPS = (LazyFlushingFPS > LazyFlushingFPSMax) ? LazyFlushingFPSMax : LazyFlushingFPS;
		
		// This field is static, so resetting any instance changes it for all of them.
		property = System.getProperty(kEnableLazyPixelConversionKey);
		EnableLazyPixelConversion = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : EnableLazyPixelConversionDefault);		
	
		// read, but the value is not used
		property = System.getProperty(kUseTwoImageLazyPixelConversionKey);
		
		property = System.getProperty(kRenderLineKey);
		RenderLine = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderLineDefault);

		property = System.getProperty(kRenderDrawRectKey);
		RenderDrawRect = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderDrawRectDefault);

		property = System.getProperty(kRenderFillRectKey);
		RenderFillRect = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderFillRectDefault);

		property = System.getProperty(kRenderDrawRoundRectKey);
		RenderDrawRoundRect = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderDrawRoundRectDefault);

		property = System.getProperty(kRenderFillRoundRectKey);
		RenderFillRoundRect = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderFillRoundRectDefault);

		property = System.getProperty(kRenderDrawOvalKey);
		RenderDrawOval = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderDrawOvalDefault);

		property = System.getProperty(kRenderFillOvalKey);
		RenderFillOval = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderFillOvalDefault);

		property = System.getProperty(kRenderDrawArcKey);
		RenderDrawArc = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderDrawArcDefault);

		property = System.getProperty(kRenderFillArcKey);
		RenderFillArc = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderFillArcDefault);

		property = System.getProperty(kRenderDrawPolygonKey);
		RenderDrawPolygon = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderDrawPolygonDefault);

		property = System.getProperty(kRenderFillPolygonKey);
		RenderFillPolygon = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderFillPolygonDefault);

		property = System.getProperty(kRenderDrawShapeKey);
		RenderDrawShape = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderDrawShapeDefault);

		property = System.getProperty(kRenderFillShapeKey);
		RenderFillShape = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderFillShapeDefault);

		property = System.getProperty(kRenderImageKey);
		RenderImage = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderImageDefault);

		property = System.getProperty(kRenderStringKey);
		RenderString = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderStringDefault);

		property = System.getProperty(kRenderGlyphsKey);
		RenderGlyphs = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderGlyphsDefault);

		property = System.getProperty(kRenderUnicodesKey);
		RenderUnicodes = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : RenderUnicodesDefault);

		property = System.getProperty(kAlwaysUseCoreTextKey);
		AlwaysUseCoreText = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : AlwaysUseCoreTextDefault);

		property = System.getProperty(kFullScreenCaptureAllDisplaysKey);
		FullScreenCaptureAllDisplays = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : FullScreenCaptureAllDisplaysDefault);

		property = System.getProperty(kFullScreenUseFadeKey);
		FullScreenUseFade = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : FullScreenUseFadeDefault);

		property = System.getProperty(kFullScreenHideCursorKey);					
		FullScreenHideCursor = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : FullScreenHideCursorDefault);

		property = System.getProperty(kFakeFullScreenKey);					
		FakeFullScreen = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : FakeFullScreenDefault);
		
		// 2 = quality, 1 = speed
		property = System.getProperty("apple.awt.rendering");
		if (property == null) {
			property = System.getProperty("apple.awt.Rendering");
		}
		Rendering = ("quality".equalsIgnoreCase(property)) ? 2 
					: ("speed".equalsIgnoreCase(property) ? 1 
						: RenderingDefault);		

		// 2 = on, 1 = off
		property = System.getProperty("apple.awt.fractionalmetrics");
		if (property == null) {
			property = System.getProperty("apple.awt.FractionalMetrics");
		}
		// Same two-key lookup. With neither key recognised the result is 1, the off code.
		FractionalMetrics = ("on".equalsIgnoreCase(property)) ? 2
							: ("off".equalsIgnoreCase(property) ? 1
								: FractionalMetricsDefault);		

		// 0 = nearest neighbor, 1 = bilinear, 2 = bicubic
		property = System.getProperty("apple.awt.interpolation");
		if (property == null) {
			property = System.getProperty("apple.awt.Interpolation");
		}
		// With no recognised name the result is -1, which none of the three names map to.
		Interpolation = ("nearestneighbor".equalsIgnoreCase(property)) ? 0 
					: ("bilinear".equalsIgnoreCase(property) ? 1
					: ("bicubic".equalsIgnoreCase(property) ? 2
					: InterpolationDefault));		

		property = System.getProperty(kForceSafeCreationKey);
		ForceSafeCreation = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : ForceSafeCreationDefault);					

		property = System.getProperty(kForceSafeProgrammaticPositionKey);					
		ForceSafeProgrammaticPositioning = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : ForceSafeProgrammaticPositioningDefault);

		property = System.getProperty(kForceSafeUserPositionKey);					
		ForceSafeUserPositioning = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : ForceSafeUserPositioningDefault);

		
		property = System.getProperty(kBrushMetalLookKey);					
		UseBrushMetalLook = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : UseBrushMetalLookDefault);

		property = System.getProperty(kBrushMetalRoundedKey);	
		// The rounded option is considered only when UseBrushMetalLook is true. For example,
		// brushMetalRounded=true with brushMetalLook unset gives false.
		UseBrushMetalRounded = (UseBrushMetalLook) ? (("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : UseBrushMetalRoundedDefault)) : false;

		property = System.getProperty(kShowGrowBoxKey);					
		ShowGrowBox = ("true".equalsIgnoreCase(property)) ? true : (("false".equalsIgnoreCase(property)) ? false : ShowGrowBoxDefault);
		
		// Unlike the other options, an absent property leaves the field unchanged, so resetting an
		// existing instance keeps its earlier value. Text that does not parse sets it back to
		// 1000.
		property = System.getProperty("apple.awt.AutoreleasePoolThreshold");
		if (property != null) {
			try {
				AutoreleasePoolThreshold = Integer.valueOf(property);
				// Clamps to [0, 100000]: "250000" becomes 100000 and "-3" becomes 0.
				// Integer.valueOf returns an Integer, which is unboxed on assignment.
				AutoreleasePoolThreshold = Math.max(AutoreleasePoolThresholdMin, AutoreleasePoolThreshold);
				AutoreleasePoolThreshold = Math.min(AutoreleasePoolThresholdMax, AutoreleasePoolThreshold);
			} catch (NumberFormatException nfe) {
				AutoreleasePoolThreshold = AutoreleasePoolThresholdDefault;
			}
		}

		// Fired after every field is assigned, so listeners see the new values.
		notifyPropertyChanged(	new PropertyChangeEvent(RuntimeOptions.this, 
								"apple.awt.RuntimeOptions", null, null));
								
		return null; }});
		
	}

	/**
	 * Prints a property and its default value without a description.
	 */
	static private void printOption (String key, String defaultValue) {
		// Delegates with a null description, which makes the three-argument version skip the
		// description line.
		printOption(key, null, defaultValue);
	}
	
	static private void printOption (String key, String description, String defaultValue) {
		// Prints a key block: the key, an optional description, the default, then a blank line.
		System.out.println("Property:'"+key+"'");
		if (description != null) {
			System.out.println("Description: "+description);
		}
		System.out.println("Default Value : "+defaultValue);
		System.out.println("");
	}

	/**
	 * Prints the available runtime options with their default values.
	 *
	 * @param args   not used
	 */
	static public void main(String args[]) {

		// Only prints; no property is read. The defaults shown are literal strings, except the
		// queue size, so they do not follow changes to the Default constants.
		System.out.println("\n\nMac OS X Java 1.5+ Runtime Options : \n");

 		printOption(kUseQuartzKey, "Use Quartz for rendering. ", "true");

		printOption("apple.awt.graphics.ScrollMode", "Override the scroll model in JViewport. Available choices are: BLIT_SCROLL_MODE, BACKINGSTORE_SCROLL_MODE and SIMPLE_SCROLL_MODE.", "BLIT_SCROLL_MODE");

 		printOption(kEnableQ2DXKey, "Enable Q2DX.", "false");
		
 		printOption(kEnableDeferredUpdatesKey, "Enable Deferred Updates.", "false");

 		printOption(kOptimizeShapesKey, "Use simple graphics primitives for simple shapes (ex. draw(new Rectangle2D.Float(0, 0, 10, 10)) is mapped to drawRect(0, 0, 10, 10)).", "true");
 		
 		printOption(kEnableLazyDrawingKey, "Use a queue for graphics primtives (improves graphics performance of rendering simple primtives - lines, rects, arcs, ovals).", "true");

 		printOption(kEnableLazyDrawingQueueSizeKey, "Controls the size of a queue used by EnableLazyDrawing optimization (in entries, where 1 entry = 4 bytes). One graphics primitive requires ~ 10 entries.", Integer.toString(EnableLazyDrawingQueueSizeDefault));

 		printOption(kEnableLazyPixelConversionKey, "Optimize pixel conversion for image formats that are not natively supported on Mac OS X (ex. BufferedImage.TYPE_BYTE_INDEXED)", "true");

 		// The render-primitive keys are printed without descriptions through the two-argument
 		// overload.
 		printOption(kRenderLineKey, "true");
 		printOption(kRenderDrawRectKey, "true");
 		printOption(kRenderFillRectKey, "true");
 		printOption(kRenderDrawRoundRectKey, "true");
 		printOption(kRenderFillRoundRectKey, "true");
 		
 		printOption(kRenderDrawOvalKey, "true");
 		printOption(kRenderFillOvalKey, "true");
 		
 		printOption(kRenderDrawArcKey, "true");
 		printOption(kRenderFillArcKey, "true");
 		
 		printOption(kRenderDrawPolygonKey, "true");
 		printOption(kRenderFillPolygonKey, "true");
 		printOption(kRenderDrawShapeKey, "true");
 		printOption(kRenderFillShapeKey, "true");
 		
 		printOption(kRenderImageKey, "true");
 		printOption(kRenderStringKey, "true");
 		printOption(kRenderGlyphsKey, "true");
 		printOption(kRenderUnicodesKey, "true");

 		printOption(kFullScreenCaptureAllDisplaysKey, "Span full screen across all displays", "true");

 		printOption(kFullScreenUseFadeKey, "Adds a fade out/in when switching to/from FullScreen", "false");

 		printOption(kFullScreenHideCursorKey, "Hides the mouse cursor when in full screen mode", "false");

 		printOption(kFakeFullScreenKey, "Instead of actually having full screen, this places the window full screen behind the title bar, dock, etc. and still uses the other features of full screen", "false");

 		// The printed default "off" matches AntialiasingDefault's code 1 only when the scale
 		// factor is 1.0, because otherwise getAntialiasing turns it on.
 		printOption(kAntialiasingKey, "Controls whether graphic primitives like line, arc, rectangle, etc. are painted with Antialiasing (may be overriden in Graphics2D hints)", "off");

 		printOption(kTextAntialiasingKey, "Controls whether text is painted with Antialiasing (may be overriden in Graphics2D hints)", "off");

 		printOption(kBrushMetalLookKey, "Changes the window pattern to brush metal instead of the Aqua stripes background (does not effect dialogs)", "false");

 		printOption(kBrushMetalRoundedKey, "Changes the window to rounded brush metal if present.", "false");

 		printOption(kForceSafeCreationKey, "Ensures all windows are in a usable position on screen when first created", "false");

 		
 		printOption(kForceSafeProgrammaticPositionKey, "Ensures a window can not be programmatically moved into a position unusable by the user", "false");

 
 		printOption(kForceSafeUserPositionKey, "Ensures a window can not be moved by the user into a position which would Render it unusable by the user", "false");

 		
 		printOption(kShowGrowBoxKey, "Set the resize grow box in the lower right hand corner of a window as visible or invisible for all windows in application", "true");


		System.out.println("\n\n");
	}

	// CocoaComponent compatibility mode
	
	private static float getCompatibilityTimeout() {
		// Returned whenever the property is absent or cannot be parsed.
		float defaultTimeout = 0.5f;
		float timeout = defaultTimeout;
		
		try {
			final String timeoutString = AccessController.doPrivileged(
					new GetPropertyAction("com.apple.eawt.CocoaComponent.CompatibilityMode.timeout"));
		
			if (timeoutString != null) {
				// Non-numeric text throws NumberFormatException. The catch below prints it and
				// keeps 0.5.
				timeout = Float.valueOf(timeoutString).floatValue();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return timeout;
	}
	
	/**
	 * True whenever the property is present at all, even if getCompatibilityTimeout cannot parse
	 * it.
	 */
	private static boolean getCompatibilityTimeoutSet() {
		boolean timeoutSet = false;

		try {
			final String timeoutString = AccessController.doPrivileged(
					new GetPropertyAction("com.apple.eawt.CocoaComponent.CompatibilityMode.timeout"));

			if (timeoutString != null) {
				timeoutSet = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return timeoutSet;		
	}

	private static boolean getForcedCompatibilityMode() {
		boolean forced = false;

		try {
			final String value = AccessController.doPrivileged(
					new GetPropertyAction("com.apple.eawt.CocoaComponent.CompatibilityMode"));
			
			// Exact, case-sensitive match, so "Always" does not force the mode.
			if ("always".equals(value)) {	
				forced = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return forced;
	}
			
			
	private static boolean isSWTModeOK() {
		boolean swtModeOK = true;

		try {
			final String value = AccessController.doPrivileged(
					new GetPropertyAction("com.apple.eawt.CocoaComponent.CompatibilityMode"));

			// This check ignores case, unlike the "always" check above, so "FALSE" also turns the
			// mode off.
			if ("false".equalsIgnoreCase(value)) {	
				swtModeOK = false;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return swtModeOK;
	}
	
	// general property options 
	
	
	public boolean EnableQ2DX = EnableQ2DXDefault;
    /**
     * Each option below pairs a public instance field, initialised to its default, with a key
     * constant and a default constant. The two renderer keys are read by getRenderer, not by
     * resetOptions.
     */
    static final public String kUseQuartzKey 				= "apple.awt.graphics.UseQuartz";
    static final public String kUseOpenGLKey 				= "apple.awt.graphics.UseOpenGL";
	static final public String kEnableQ2DXKey 				= "apple.awt.graphics.EnableQ2DX";
	static final boolean EnableQ2DXDefault 					= false;

	public boolean EnableDeferredUpdates = EnableDeferredUpdatesDefault;
	static final public String kEnableDeferredUpdatesKey 	= "apple.awt.graphics.EnableDeferredUpdates";
	static final boolean EnableDeferredUpdatesDefault 		= false;
	
	public boolean AdjustForJavaDrawing = AdjustForJavaDrawingDefault;
	static final public String kAdjustForJavaDrawingKey 	= "apple.awt.graphics.AdjustForJavaDrawing";
	static final boolean AdjustForJavaDrawingDefault 		= true;
	
	public boolean OptimizeShapes = OptimizeShapesDefault;
	static final public String kOptimizeShapesKey 			= "apple.awt.graphics.OptimizeShapes";
	static final boolean OptimizeShapesDefault 				= true;
	
	public boolean EnableLazyDrawing = EnableLazyDrawingDefault;
	static final public String kEnableLazyDrawingKey 		= "apple.awt.graphics.EnableLazyDrawing";
	static final boolean EnableLazyDrawingDefault 			= true;
	
	/**
	 * With the multiplier 5, the maximum is 5^5 = 3125 and the grow-flush value is 2 * 5^2 = 50.
	 * Math.pow returns exact doubles for these, so the int casts lose nothing.
	 */
	static final public int EnableLazyDrawingQueueSizeMin 	= 2;
	static final public int EnableLazyDrawingQueueSizeMultiplier = 5;
	static final public int EnableLazyDrawingQueueSizeMax 	= (int) Math.pow(EnableLazyDrawingQueueSizeMultiplier, EnableLazyDrawingQueueSizeMultiplier);
	static final public int EnableLazyDrawingQueueSizeGrowFlush 	
															= (int) (2 * Math.pow(EnableLazyDrawingQueueSizeMultiplier, 2));

	/**
	 * Equal to the minimum, so an unset property gives a queue of 2 entries, the smallest allowed.
	 */
	static final int EnableLazyDrawingQueueSizeDefault 		= EnableLazyDrawingQueueSizeMin;
	
	public int EnableLazyDrawingQueueSize = EnableLazyDrawingQueueSizeDefault;
	static final public String kEnableLazyDrawingQueueSizeKey 
															= "apple.awt.graphics.EnableLazyDrawingQueueSize";

	public int LazyFlushingFPS = LazyFlushingFPSDefault;
	static final public String kLazyFlushingFPS 			= "apple.awt.graphics.LazyFlushingFPS";
	/**
	 * Used when the property is absent or unparsable; the minimum of 1 keeps the rate positive.
	 */
	static final int LazyFlushingFPSDefault = 60;	
	static final public int LazyFlushingFPSMin = 1;	
	static final public int LazyFlushingFPSMax = Integer.MAX_VALUE;	
	
	/**
	 * Static, unlike its neighbours, so one value is shared by every instance.
	 */
	static boolean EnableLazyPixelConversion = RuntimeOptions.EnableLazyPixelConversionDefault;
	static final public String kEnableLazyPixelConversionKey= "apple.awt.graphics.EnableLazyPixelConversion";
	static final boolean EnableLazyPixelConversionDefault	= true;

	static final public String kUseTwoImageLazyPixelConversionKey 
															= "apple.awt.graphics.UseTwoImageLazyPixelConversion";

	static final public String kUseMPEnabledLazyPixelConversionKey 
															= "apple.awt.graphics.UseMPEnabledLazyPixelConversion";

	static final public String kMPLazyPixelConversionThresholdSizeKey 
															= "apple.awt.graphics.MPLazyPixelConversionThresholdSize";

	static final public String kMPLazyPixelConversionExpireTimeKey 
															= "apple.awt.graphics.MPLazyPixelConversionExpireTime";

	
	public boolean RenderLine = RenderLineDefault;
	static final public String kRenderLineKey 				= "apple.awt.graphics.RenderLine";
	static final boolean RenderLineDefault 					= true;

	public boolean RenderDrawRect = RenderDrawRectDefault;
	static final public String kRenderDrawRectKey 			= "apple.awt.graphics.RenderDrawRect";
	static final boolean RenderDrawRectDefault 				= true;

	public boolean RenderFillRect = RenderFillRectDefault;
	static final public String kRenderFillRectKey 			= "apple.awt.graphics.RenderFillRect";
	static final boolean RenderFillRectDefault 				= true;

	public boolean RenderDrawRoundRect = RenderDrawRoundRectDefault;
	static final public String kRenderDrawRoundRectKey 		= "apple.awt.graphics.RenderDrawRoundRect";
	static final boolean RenderDrawRoundRectDefault 		= true;

	public boolean RenderFillRoundRect = RenderFillRoundRectDefault;
	static final public String kRenderFillRoundRectKey 		= "apple.awt.graphics.RenderFillRoundRect";
	static final boolean RenderFillRoundRectDefault 		= true;

	public boolean RenderDrawOval = RenderDrawOvalDefault;
	static final public String kRenderDrawOvalKey 			= "apple.awt.graphics.RenderDrawOval";
	static final boolean RenderDrawOvalDefault 				= true;

	public boolean RenderFillOval = RenderFillOvalDefault;
	static final public String kRenderFillOvalKey 			= "apple.awt.graphics.RenderFillOval";
	static final boolean RenderFillOvalDefault 				= true;

	public boolean RenderDrawArc = RenderDrawArcDefault;
	static final public String kRenderDrawArcKey 			= "apple.awt.graphics.RenderDrawArc";
	static final boolean RenderDrawArcDefault 				= true;

	public boolean RenderFillArc = RenderFillArcDefault;
	static final public String kRenderFillArcKey 			= "apple.awt.graphics.RenderFillArc";
	static final boolean RenderFillArcDefault 				= true;

	public boolean RenderDrawPolygon = RenderDrawPolygonDefault;
	static final public String kRenderDrawPolygonKey 		= "apple.awt.graphics.RenderDrawPolygon";
	static final boolean RenderDrawPolygonDefault 			= true;

	public boolean RenderFillPolygon = RenderFillPolygonDefault;
	static final public String kRenderFillPolygonKey 		= "apple.awt.graphics.RenderFillPolygon";
	static final boolean RenderFillPolygonDefault 			= true;

	public boolean RenderDrawShape = RenderDrawShapeDefault;
	static final public String kRenderDrawShapeKey 			= "apple.awt.graphics.RenderDrawShape";
	static final boolean RenderDrawShapeDefault 			= true;

	public boolean RenderFillShape = RenderFillShapeDefault;
	static final public String kRenderFillShapeKey 			= "apple.awt.graphics.RenderFillShape";
	static final boolean RenderFillShapeDefault 			= true;

	public boolean RenderImage = RenderImageDefault;
	static final public String kRenderImageKey 				= "apple.awt.graphics.RenderImage";
	static final boolean RenderImageDefault 				= true;

	public boolean RenderString = RenderStringDefault;
	static final public String kRenderStringKey 			= "apple.awt.graphics.RenderString";
	static final boolean RenderStringDefault 				= true;

	public boolean RenderGlyphs = RenderGlyphsDefault;
	static final public String kRenderGlyphsKey 			= "apple.awt.graphics.RenderGlyphs";
	static final boolean RenderGlyphsDefault 				= true;

	public boolean RenderUnicodes = RenderUnicodesDefault;
	static final public String kRenderUnicodesKey 			= "apple.awt.graphics.RenderUnicodes";
	static final boolean RenderUnicodesDefault 				= true;

	public boolean AlwaysUseCoreText = AlwaysUseCoreTextDefault;
	static final public String kAlwaysUseCoreTextKey 		= "apple.awt.AlwaysUseCoreText";
	static final boolean AlwaysUseCoreTextDefault 			= false;
	
	public boolean FullScreenCaptureAllDisplays = FullScreenCaptureAllDisplaysDefault;
	static final public String kFullScreenCaptureAllDisplaysKey
															= "apple.awt.fullscreencapturealldisplays";
	static final boolean FullScreenCaptureAllDisplaysDefault 
															= true;
	
	public boolean FullScreenUseFade = FullScreenUseFadeDefault;
	static final public String kFullScreenUseFadeKey 		= "apple.awt.fullscreenusefade";
	static final boolean FullScreenUseFadeDefault 			= false;

	public boolean FullScreenHideCursor = FullScreenHideCursorDefault;
	static final public String kFullScreenHideCursorKey 	= "apple.awt.fullscreenhidecursor";
	static final boolean FullScreenHideCursorDefault 		= false;

	public boolean FakeFullScreen = FakeFullScreenDefault;
	static final public String kFakeFullScreenKey 			= "apple.awt.fakefullscreen";
	static final boolean FakeFullScreenDefault 				= false;

	/**
	 * Read by getAntialiasing, which may also write "on" to it when the scale factor forces
	 * antialiasing.
	 */
	final static public String kAntialiasingKey				= "apple.awt.antialiasing";
	
	/**
	 * Read by getTextAntialiasing; no code here writes it.
	 */
	final static public String kTextAntialiasingKey 		= "apple.awt.textantialiasing";
	
	public int Rendering = RenderingDefault;
	/**
	 * 0 is neither the speed (1) nor the quality (2) code that resetOptions assigns.
	 */
	static final int RenderingDefault 						= 0;
    
	public int FractionalMetrics = FractionalMetricsDefault;
	/**
	 * 1 is the off code in resetOptions' on/off mapping.
	 */
	static final int FractionalMetricsDefault 				= 1;

	public int Interpolation = InterpolationDefault;
	/**
	 * -1 lies outside the 0 to 2 range of named interpolation modes.
	 */
	static final int InterpolationDefault 					= -1;
	
	/**
	 * Ensures all windows are in a usable position on screen when first created.
	 */
	public boolean ForceSafeCreation = ForceSafeCreationDefault;
	static final public String kForceSafeCreationKey 		= "apple.awt.window.position.forceSafeCreation";
	static final boolean ForceSafeCreationDefault 			= false;

	
	/**
	 * Ensures a window can not be programmatically moved into a position unusable by the user.
	 */
	public boolean ForceSafeProgrammaticPositioning = ForceSafeProgrammaticPositioningDefault;
	static final public String kForceSafeProgrammaticPositionKey 		= "apple.awt.window.position.forceSafeProgrammaticPositioning";
	static final boolean ForceSafeProgrammaticPositioningDefault 		= false;

	
	/**
	 * Ensures a window can not be moved by the user into a position which would render it unusable.
	 */
	public boolean ForceSafeUserPositioning = ForceSafeUserPositioningDefault;
	static final public String kForceSafeUserPositionKey		= "apple.awt.window.position.forceSafeUserPositioning";
	static final boolean ForceSafeUserPositioningDefault		= false;
	
	
	/**
	 * Autorelease pool flush threshold, read from apple.awt.AutoreleasePoolThreshold
	 * and clamped to the range [AutoreleasePoolThresholdMin, AutoreleasePoolThresholdMax].
	 */
	public int AutoreleasePoolThreshold = AutoreleasePoolThresholdDefault;
	/**
	 * Also applied when the property cannot be parsed; an absent property leaves the current
	 * value.
	 */
	static final int AutoreleasePoolThresholdDefault 		= 1000;
	static final int AutoreleasePoolThresholdMin 			= 0;
	static final int AutoreleasePoolThresholdMax 			= 100000;
	
	
	/**
	 * Changes the window pattern to brush metal instead of the Aqua stripes (does not
	 * effect dialogs)
	 */
	public boolean UseBrushMetalLook = UseBrushMetalLookDefault;
	static final public String kBrushMetalLookKey 			= "apple.awt.brushMetalLook";
	static final boolean UseBrushMetalLookDefault 			= false;

	/**
	 * Changes the window to rounded brush metal 
	 * apple.awt.brushMetalLook must be true
	 */
	public boolean UseBrushMetalRounded = UseBrushMetalRoundedDefault;
	static final public String kBrushMetalRoundedKey 		= "apple.awt.brushMetalRounded";
	/**
	 * Takes effect only when UseBrushMetalLook is true; otherwise resetOptions forces false.
	 */
	static final boolean UseBrushMetalRoundedDefault 		= false;

	/**
	 * Set the resize grow box in the lower right hand corner of a window as visible or invisible for all
	 * windows in application.
	 */
	public boolean ShowGrowBox = ShowGrowBoxDefault;
	static final public String kShowGrowBoxKey 				= "apple.awt.showGrowBox";
	/**
	 * Like most options here, an unrecognised value falls back to this default without touching
	 * the property.
	 */
	static final boolean ShowGrowBoxDefault 				= true;
	
}
