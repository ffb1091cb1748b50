/*
 * Stand-in for the native PDF engine: the licence natives of CPDFLibrary. There is no key: every
 * licence is refused, whatever it is given.
 */
package com.bririzo.engine;

import com.bririzo.core.library.ApplicationIDFP;
import com.bririzo.core.library.DeviceFigureFP;
import com.bririzo.core.library.LicenseErrorCodeEnum;

final class LibraryNatives {

    static int nativeInitialize(Class<?> cls, String license, boolean checkDevice, DeviceFigureFP deviceFigure,
                                ApplicationIDFP applicationID, int executionMode) {
        return LicenseErrorCodeEnum.PSO_E_LICENSE_INVALID.getLicenseErrorCode();
    }

    /**
     * The stand-in checks no function permission.
     */
    static int nativeGetPSOLicenseErrorCode(Class<?> cls) {
        return LicenseErrorCodeEnum.PSO_E_LICENSE_SUCCESS.getLicenseErrorCode();
    }
}
