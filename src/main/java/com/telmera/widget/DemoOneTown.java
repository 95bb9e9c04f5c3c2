package com.telmera.widget;

public class DemoOneTown {
    private static final String TAG = "DemoOneTown";

    /**
     * Fills the demo mode singleton with fixed city, location, date and weather values.
     */
    public static void setDemo() {
        // Overwrites the shared singleton's fields, so every reader of DemoMode sees these values
        // after the call.
        DemoMode demoMode = DemoMode.getInstance();
        demoMode.detectDemoMode = true;
        demoMode.defaultCityLocation = "Barcelona";
        // The coordinates replace any earlier location with a new Location object.
        demoMode.setLocation(41.402752, 2.194439);
        demoMode.enabledDateSimulation = true;
        demoMode.maxOffsetDateNews = 3600;
        demoMode.setTemperatureAtLocation(22);
        demoMode.setWeather_conditions("23");
    }
}
