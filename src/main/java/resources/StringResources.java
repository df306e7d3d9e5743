package resources;

public abstract class StringResources {
    // String resource id holding the app name
    public static int appName = 2131623963;
}
