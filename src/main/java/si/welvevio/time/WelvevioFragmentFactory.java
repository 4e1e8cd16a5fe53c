package si.welvevio.time;

import android.util.Log;

/**
 * Builds fragments by reflection. Failures are logged and null is returned instead of throwing.
 */
public class WelvevioFragmentFactory
{
    private static final String CLASS_NAME = WelvevioFragmentFactory.class.getSimpleName();

    public static AbstractWelvevioFragment createFragmentFromTag(Class<?> tagClazz)
    {
        return (AbstractWelvevioFragment) createNewInstance(tagClazz);
    }

    public static Class<? extends AbstractWelvevioFragment> createFragmentClassFromName(String className)
    {
        try
        {
            // The cast is unchecked, so a class that is not an AbstractWelvevioFragment is not caught
            // here; it fails later at the cast in createFragmentFromTag.
            return (Class<? extends AbstractWelvevioFragment>) Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        Log.e(CLASS_NAME, "Returning null class object!");
        return null;
    }

    private static Object createNewInstance(Class<?> clazz)
    {
        Object obj = null;

        try
        {
            // This needs an accessible no-argument constructor. Any exception leaves obj null.
            obj = clazz.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (obj == null)
            Log.e(CLASS_NAME, "Returning null object instance!");

        return obj;
    }
}
