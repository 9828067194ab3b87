// Stand-in for MATLAB's Java interface (the host, MATLAB, is not here): only what this project calls.
package com.mathworks.jmi;

public class Matlab {
    /**
     * MATLAB's installation folder: the system property "matlabroot", by default the stand-in
     * installation stubs/matlabroot.
     */
    public static String matlabRoot() {
        return System.getProperty("matlabroot", "stubs/matlabroot");
    }
}
