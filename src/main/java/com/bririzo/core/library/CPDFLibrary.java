/*
 * Starts the native PDF library under a license and turns native license codes into exceptions
 * through LicenseErrorCodeEnum.errorCodeCheck. initialize wraps the device figure and application
 * ID strings in callback objects for native code, and checkLicenseErrorCode re-reads the current
 * code later. The native library must be loaded before any of these calls.
 */
package com.bririzo.core.library;

import java.util.Objects;

public class CPDFLibrary {

    private native static int nativeInitialize(String licenseBytes, boolean checkDevice, DeviceFigureFP df_callback, ApplicationIDFP applicationIDFP, int PSOExecutionMode);

    private native static int nativeGetPSOLicenseErrorCode();

    private native static void nativeTerminate();

    private native static boolean nativeCheckPermission(int type);

    /**
     * Initializes the library with the given license and checks the result.
     *
     * @param license the license key
     */
    public static void initialize(String license, String deviceFigure, String applicationID) {
        // Only null is rejected, before any native call; an empty string passes this check.
        if (Objects.isNull(license)) {
            throw new RuntimeException("License cannot be empty.");
        }

        // The lambdas capture the given strings so native code can fetch them through the
        // callbacks.
        DeviceFigureFP df_callback = () -> {
            return deviceFigure;
        };

        ApplicationIDFP applicationIDFP = () -> {
            return applicationID;
        };

        // The device check is off and DEVELOPMENT (value 0) is fixed here; any nonzero code,
        // including one not in LicenseErrorCodeEnum, ends in a RuntimeException.
        int licenseErrorCode = nativeInitialize(license, false, df_callback, applicationIDFP, PSOExecutionMode.DEVELOPMENT.getValue());
        LicenseErrorCodeEnum.errorCodeCheck(licenseErrorCode);
    }


    public static void checkLicenseErrorCode() {
        int nativeCode = nativeGetPSOLicenseErrorCode();
        LicenseErrorCodeEnum.errorCodeCheck(nativeCode);
    }

    /**
     * Execution mode of the PSO licensing model.
     */
    public enum PSOExecutionMode {
        DEVELOPMENT(0),

        PRODUCTION(1);

        PSOExecutionMode(int PSOExecutionMode) {
            this.PSOExecutionMode = PSOExecutionMode;
        }

        private final int PSOExecutionMode;

        public int getValue() {
            return PSOExecutionMode;
        }
    }

}
