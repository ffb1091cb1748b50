package com.bririzo.core.library;

/**
 * license error code
 */
public enum LicenseErrorCodeEnum {
    /**
     * The license check succeeded.
     */
    PSO_E_LICENSE_SUCCESS(0, "Success"),
    /**
     * The license is invalid.
     */
    PSO_E_LICENSE_INVALID(-100, "The license is invalid"),

    /**
     * The license has expired.
     */
    PSO_E_LICENSE_EXPIRE(-101, "The license has expired"),

    /**
     * do not support the current platform.
     */
    PSO_E_LICENSE_UNSUPPORTED_PLATFORM(-102, "The license does not support the current platform"),

    /**
     * do not support the application id.
     */
    PSO_E_LICENSE_UNSUPPORTED_ID(-103, "The license does not support the application id"),

    /**
     * do not support the Device.
     */
    PSO_E_LICENSE_UNSUPPORTED_DEVICE(-104, "The license does not support the current device"),

    /**
     * does not have the function permission.
     */
    PSO_E_LICENSE_PERMISSION_DENY(-105, "The license does not have the function permission"),

    /**
     * license is not initialized.
     */
    PSO_E_LICENSE_UNINITIALIZED(-106, "License has not been initialized"),

    /**
     * illegal access to the API interface.
     */
    PSO_E_LICENSE_ILLEGAL_ACCESS(-1000, "Illegal access to the API interface"),

    /**
     * failed to read license file.
     */
    PSO_E_LICENSE_FILE_READ_FAILED(-1001, "Failed to read license file");

    LicenseErrorCodeEnum(int code, String message) {
        this.licenseErrorCode = code;
        this.licenseErrorMessage = message;
    }

    /**
     * Must match the native return codes: 0 means success and negative values are failures.
     */
    private final int licenseErrorCode;
    private final String licenseErrorMessage;


    public int getLicenseErrorCode() {
        return licenseErrorCode;
    }

    public String getLicenseErrorMessage() {
        return licenseErrorMessage;
    }


    /**
     * Linear search over all constants. An unlisted code such as -7 maps to PSO_E_LICENSE_INVALID,
     * never to null.
     */
    public static LicenseErrorCodeEnum toEnum(int licenseErrorCode) {
        for (LicenseErrorCodeEnum licenseErrorCodeEnum : LicenseErrorCodeEnum.values()) {
            if (licenseErrorCodeEnum.getLicenseErrorCode() == licenseErrorCode) {
                return licenseErrorCodeEnum;
            }
        }
        return PSO_E_LICENSE_INVALID;
    }

    /**
     * Prints the mapped code, not the raw one, so a raw -7 prints -100. Returns normally only for
     * 0; otherwise it throws a RuntimeException carrying the constant's message.
     */
    public static void errorCodeCheck(int licenseErrorCode) {
        LicenseErrorCodeEnum errorCodeEnum = LicenseErrorCodeEnum.toEnum(licenseErrorCode);
        if (!PSO_E_LICENSE_SUCCESS.equals(errorCodeEnum)) {
            System.out.println("Error Code: " + errorCodeEnum.getLicenseErrorCode());
            throw new RuntimeException(errorCodeEnum.getLicenseErrorMessage());
        }
    }
}
