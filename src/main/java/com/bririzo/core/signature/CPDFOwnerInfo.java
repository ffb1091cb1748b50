/*
 * Holds the distinguished name parts of a certificate owner, keeping each attribute (country,
 * province, locality, orgnize, orgnizeUnit, commonName, email) as a list of strings. Single-value
 * getters return the first list entry or an empty string. Single-value setters replace a list's
 * contents with one entry, and list setters swap in the given list. The full-argument constructor
 * trims common names through convertCommonName, and toString joins every list into a
 * slash-separated subject string.
 */
package com.bririzo.core.signature;

import com.bririzo.core.android.text.TextUtils;

import java.util.ArrayList;

public class CPDFOwnerInfo {

    /**
     * Each list starts empty, so the single-value setters work on an object made with the
     * no-argument constructor.
     */
    private ArrayList<String> country = new ArrayList<>();
    private ArrayList<String> province = new ArrayList<>();
    private ArrayList<String> locality = new ArrayList<>();
    private ArrayList<String> orgnize = new ArrayList<>();
    private ArrayList<String> orgnizeUnit = new ArrayList<>();
    private ArrayList<String> commonName = new ArrayList<>();
    private ArrayList<String> email = new ArrayList<>();
    /**
     * Longest common name kept by convertCommonName; longer names are cut to this many characters.
     */
    private final int commonNameMaxLength = 50;

    public CPDFOwnerInfo() {

    }

    /**
     * Stores the given lists by reference, so later changes to them show through the getters. Only
     * the common name list is rebuilt and filtered.
     */
    public CPDFOwnerInfo(ArrayList<String> country, ArrayList<String> province, ArrayList<String> locality, ArrayList<String> orgnize
            , ArrayList<String> orgnizeUnit, ArrayList<String> commonName, ArrayList<String> email) {
        this.country = country;
        this.province = province;
        this.locality = locality;
        this.orgnize = orgnize;
        this.orgnizeUnit = orgnizeUnit;
        this.commonName = convertCommonName(commonName);
        this.email = email;
    }

    /**
     * Builds a new list that drops empty names and cuts any name longer than 50 characters to its
     * first 50, keeping the order of the names it keeps. A null input list returns null.
     */
    private ArrayList<String> convertCommonName(ArrayList<String> commonName) {
        if (commonName == null) {
            return null;
        }
        ArrayList<String> commonNameList = new ArrayList<>();
        for (String name : commonName) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (name.length() > commonNameMaxLength) {
                commonNameList.add(name.substring(0, commonNameMaxLength));
            } else {
                commonNameList.add(name);
            }
        }
        return commonNameList;
    }

    public ArrayList<String> getCountryList() {
        return country;
    }

    /**
     * Returns the first entry, or an empty string when the list is null or empty; the other
     * single-value getters work the same way.
     */
    public String getCountry() {
        if (country != null && country.size() > 0) {
            return country.get(0);
        }
        return "";
    }

    public ArrayList<String> getProvinceList() {
        return province;
    }

    public String getProvince() {
        if (province != null && province.size() > 0) {
            return province.get(0);
        }
        return "";
    }

    public ArrayList<String> getLocalityList() {
        return locality;
    }

    public String getLocality() {
        if (locality != null && locality.size() > 0) {
            return locality.get(0);
        }
        return "";
    }

    public ArrayList<String> getOrgnizeList() {
        return orgnize;
    }

    public String getOrgnize() {
        if (orgnize != null && orgnize.size() > 0) {
            return orgnize.get(0);
        }
        return "";
    }

    public ArrayList<String> getOrgnizeUnitList() {
        return orgnizeUnit;
    }

    public String getOrgnizeUnit() {
        if (orgnizeUnit != null && orgnizeUnit.size() > 0) {
            return orgnizeUnit.get(0);
        }
        return "";
    }

    public ArrayList<String> getCommonNameList() {
        return commonName;
    }

    /**
     * After construction, this returns the first non-empty name that was passed in, cut to at most
     * 50 characters, or an empty string when there was none.
     */
    public String getCommonName() {
        if (commonName != null && commonName.size() > 0) {
            return commonName.get(0);
        }
        return "";
    }

    public ArrayList<String> getEmailList() {
        return email;
    }

    public String getEmail() {
        if (email != null && email.size() > 0) {
            return email.get(0);
        }
        return "";
    }

    /**
     * Replaces the list reference itself. Passing null makes getCountry return an empty string and
     * toString print an empty country part.
     */
    public void setCountryList(ArrayList<String> country) {
        this.country = country;
    }

    /**
     * Clears the list and adds the one value. If the constructor or setCountryList stored null,
     * this throws NullPointerException; the other single-value setters share this rule.
     */
    public void setCountry(String country) {
        this.country.clear();
        this.country.add(country);
    }

    public void setProvinceList(ArrayList<String> province) {
        this.province = province;
    }

    public void setProvince(String province) {
        this.province.clear();
        this.province.add(province);
    }

    public void setLocalityList(ArrayList<String> locality) {
        this.locality = locality;
    }

    public void setLocality(String locality) {
        this.locality.clear();
        this.locality.add(locality);
    }

    public void setOrgnizeList(ArrayList<String> orgnize) {
        this.orgnize = orgnize;
    }

    public void setOrgnize(String orgnize) {
        this.orgnize.clear();
        this.orgnize.add(orgnize);
    }

    public void setOrgnizeUnitList(ArrayList<String> orgnizeUnit) {
        this.orgnizeUnit = orgnizeUnit;
    }

    public void setOrgnizeUnit(String orgnizeUnit) {
        this.orgnizeUnit.clear();
        this.orgnizeUnit.add(orgnizeUnit);
    }

    /**
     * Stores the list as given, without the empty-name filtering or the 50-character cut that the
     * constructor applies.
     */
    public void setCommonNameList(ArrayList<String> commonName) {
        this.commonName = commonName;
    }

    /**
     * Adds the value without cutting it to commonNameMaxLength.
     */
    public void setCommonName(String commonName) {
        this.commonName.clear();
        this.commonName.add(commonName);
    }

    public void setEmailList(ArrayList<String> email) {
        this.email = email;
    }

    public void setEmail(String email) {
        this.email.clear();
        this.email.add(email);
    }

    /**
     * Joins each list with semicolons, treats a null list as empty, and prefixes each part with
     * its attribute key.
     */
    @Override
    public String toString() {
        String countryStr = "";
        if (country != null) {
            for (int i = 0; i < country.size(); i++) {
                if (i > 0) {
                    countryStr += ";";
                }
                countryStr += country.get(i);
            }
        }
        String provinceStr = "";
        if (province != null) {
            for (int i = 0; i < province.size(); i++) {
                if (i > 0) {
                    provinceStr += ";";
                }
                provinceStr += province.get(i);
            }
        }
        String localityStr = "";
        if (locality != null) {
            for (int i = 0; i < locality.size(); i++) {
                if (i > 0) {
                    localityStr += ";";
                }
                localityStr += locality.get(i);
            }
        }
        String orgnizeStr = "";
        if (orgnize != null) {
            for (int i = 0; i < orgnize.size(); i++) {
                if (i > 0) {
                    orgnizeStr += ";";
                }
                orgnizeStr += orgnize.get(i);
            }
        }
        String orgnizeUnitStr = "";
        if (orgnizeUnit != null) {
            for (int i = 0; i < orgnizeUnit.size(); i++) {
                if (i > 0) {
                    orgnizeUnitStr += ";";
                }
                orgnizeUnitStr += orgnizeUnit.get(i);
            }
        }
        String commonNameStr = "";
        if (commonName != null) {
            for (int i = 0; i < commonName.size(); i++) {
                if (i > 0) {
                    commonNameStr += ";";
                }
                commonNameStr += commonName.get(i);
            }
        }
        String emailStr = "";
        if (email != null) {
            for (int i = 0; i < email.size(); i++) {
                if (i > 0) {
                    emailStr += ";";
                }
                emailStr += email.get(i);
            }
        }
        // For example, country [CN, US] with all other lists empty gives
        // "/C=CN;US/ST=/L=/O=/OU=/CN=/emailAddress=".
        return "/C=" + countryStr + "/ST=" + provinceStr + "/L=" + localityStr + "/O=" + orgnizeStr + "/OU=" + orgnizeUnitStr + "/CN=" + commonNameStr + "/emailAddress=" + emailStr;
    }


}
