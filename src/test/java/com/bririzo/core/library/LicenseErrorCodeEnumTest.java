/*
 * Checks that LicenseErrorCodeEnum maps numeric codes to its constants, falls back to the invalid
 * constant, and that errorCodeCheck throws the code's message for anything but 0.
 */
package com.bririzo.core.library;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LicenseErrorCodeEnumTest {

    @Test
    void codesMapToTheirConstantsAndUnknownOnesToInvalid() {
        assertEquals(LicenseErrorCodeEnum.PSO_E_LICENSE_EXPIRE, LicenseErrorCodeEnum.toEnum(-101));
        // The test treats -7 as an unknown code, so toEnum must fall back to
        // PSO_E_LICENSE_INVALID.
        assertEquals(LicenseErrorCodeEnum.PSO_E_LICENSE_INVALID, LicenseErrorCodeEnum.toEnum(-7));
    }

    @Test
    void onlySuccessPassesTheCheck() {
        LicenseErrorCodeEnum.errorCodeCheck(0);
        RuntimeException e = assertThrows(RuntimeException.class, () -> LicenseErrorCodeEnum.errorCodeCheck(-1001));
        assertEquals("Failed to read license file", e.getMessage());
    }
}
