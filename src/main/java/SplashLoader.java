import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Displays a splash window with the given image for two seconds, then
 * disposes it and executes an application's main method in a thread.
 *
 */

public class SplashLoader {

	/**
	 * Shows a splash for two seconds, then starts the target class's main on a new thread with the
	 * remaining arguments.
	 */
	public static void main(String[] args ) {
		int ls = args.length;
		if (ls < 2) {
			System.out.println("Usage: splashLoader [image] [target class] [args]");
			System.exit(0);
		}
		final String className = args[1];
		URL urlImage = SplashLoader.class.getResource(args[0]);
		Frame f = null;
		// A missing image only skips the splash; the target still launches.
		if (urlImage != null) {
			Image image = Toolkit.getDefaultToolkit().createImage(urlImage);
			f = splashWindow.splash( image );
		}
		else {
			System.err.println( "splashLoader: Invalid image");
		}
		// With exactly two arguments the target main receives an empty array.
		String[] theArgs = new String[0];
		int na = ls - 2;
		if (na > 0) {
			theArgs = new String[na];
			for (int i = 0; i < na; i++) {
				theArgs[i] = args[i+2];
			}
		}
		final String[] aArgs = theArgs;
		Thread t = new Thread(new Runnable( ) {
			@Override
			public void run( ) {
				try {
					Class<? extends Object> cname = Class.forName(className);
					Class<?>[] aType = new Class[] { String[].class };
					Method m = cname.getMethod("main", aType);
					Object[] oArgs = new Object[] { aArgs };
					m.invoke(null, oArgs);
				} catch (OutOfMemoryError e) {
					System.exit(2);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof OutOfMemoryError) {
						System.exit(2);
					} else {
						e.printStackTrace();
						System.err.flush();
						System.exit(1);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					System.err.flush();
					System.exit(1);
				}
			}
		});
		try {
			// Leave the splash window up for two seconds
			Thread.sleep(2000);
		} catch(InterruptedException e) {
			//Ignore
		}
		// The splash is disposed only after the target thread has started.
		t.start();
		if (f != null) {
			f.dispose();
		}

	}
}
