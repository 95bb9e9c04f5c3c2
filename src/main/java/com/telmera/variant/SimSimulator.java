/*
 * Picks one operator code and name pair at random from a fixed table and keeps it as the current
 * simulated SIM, shared through a single lazily created instance. The code and name getters read
 * the same stored card, so they agree until a redraw replaces it. removeSim clears it, and the
 * next getter call then draws again.
 */
package com.telmera.variant;

import java.util.Random;

public class SimSimulator {

    public static Random rand = new Random();
    private static boolean mForceNewSim = true;
    private static SimCard mFakeSim = null;
    private static SimSimulator instance = null;
    /**
     * Fourteen entries; the last one, with empty code and name, can be drawn like any other,
     * because randomNumber covers every index.
     */
    private SimCard[] mFakeSims = {
            new SimCard("20801", "Orange F"),
            new SimCard("20802", "Orange France"),
            new SimCard("21403", "Orange Spain"),
            new SimCard("21421", "Jazztel"),
            new SimCard("21419", "Simyo"),
            new SimCard("20809", "SFR France"),
            new SimCard("20810", "SFR F"),
            new SimCard("20811", "SFR France"),
            new SimCard("20813", "SFR FR"),
            new SimCard("20826", "NRJ Mobile"),
            new SimCard("20820", "Bouygues Telecom"),
            new SimCard("20821", "Bouygues Telecom"),
            new SimCard("20888", "Bouygues Telecom"),
            new SimCard("", "")
    };

    /**
     * Drawing here clears mForceNewSim, so later plain getter calls return this first card instead
     * of drawing again.
     */
    private SimSimulator() {
        getSimCode();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public functions
    ///////////////////////////////////////////////////////////////////////////
    public static SimSimulator getInstance() {
        if (instance == null) {
            instance = new SimSimulator();
        }
        return instance;
    }

    public void removeSim() {
        // The next getter call sees null and draws a new card.
        mFakeSim = null;
    }

    public String getSimCode() {
        return getSimCode(false);
    }

    public String getSimName() {
        return getSimName(false);
    }

    public String getSimCode(boolean redraw) {
        if (mForceNewSim || redraw || mFakeSim == null) {
            // With 14 entries this passes 13, and randomNumber calls nextInt(14), giving indexes 0
            // to 13.
            int rand = randomNumber(mFakeSims.length - 1);
            mFakeSim = mFakeSims[rand];
            mForceNewSim = false;
        }
        return mFakeSim != null ? mFakeSim.code : null;
    }

    public String getSimName(boolean redraw) {
        // Same draw as getSimCode(boolean); a redraw here also changes the code that getSimCode()
        // returns next.
        if (mForceNewSim || redraw || mFakeSim == null) {
            int rand = randomNumber(mFakeSims.length - 1);
            mFakeSim = mFakeSims[rand];
            mForceNewSim = false;
        }
        return mFakeSim != null ? mFakeSim.name : null;
    }

    // Return a random number between 0 and max, inclusive
    private int randomNumber(int max) {
        return rand.nextInt(max + 1);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Class
    ///////////////////////////////////////////////////////////////////////////
    public class SimCard {

        public String code;
        public String name;

        /**
         * Inner class, so each card needs an enclosing SimSimulator, which the array's field
         * initializer supplies.
         */
        public SimCard(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}
