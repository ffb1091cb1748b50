/*
 * Stand-in for the native PDF engine: the licence natives of CPDFLibrary. There is no key: every
 * licence is refused, whatever it is given. The code of the last nativeInitialize stays the
 * current licence code from then on; before any nativeInitialize in the process (where the tests
 * and tries begin, behind the check) the current code is success.
 */
package com.bririzo.engine;

import com.bririzo.core.library.ApplicationIDFP;
import com.bririzo.core.library.DeviceFigureFP;
import com.bririzo.core.library.LicenseErrorCodeEnum;

final class LibraryNatives {

    private static volatile int licenseErrorCode = LicenseErrorCodeEnum.PSO_E_LICENSE_SUCCESS.getLicenseErrorCode();

    static int nativeInitialize(Class<?> cls, String license, boolean checkDevice, DeviceFigureFP deviceFigure,
                                ApplicationIDFP applicationID, int executionMode) {
        licenseErrorCode = LicenseErrorCodeEnum.PSO_E_LICENSE_INVALID.getLicenseErrorCode();
        return licenseErrorCode;
    }

    /**
     * The code of the last nativeInitialize; the stand-in checks no function permission.
     */
    static int nativeGetPSOLicenseErrorCode(Class<?> cls) {
        return licenseErrorCode;
    }
}
