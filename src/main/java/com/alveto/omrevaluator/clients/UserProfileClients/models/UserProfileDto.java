/*
 * Read-only set of profile values (display name, language, organization name and country) fixed at
 * construction.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import java.io.Serializable;

public class UserProfileDto implements Serializable {

    String displayName;
    String language;
    String orgName;
    String country;

    /**
     * The parameter order, orgName then country then language, differs from the field order, so
     * positional arguments are easy to swap.
     */
    public UserProfileDto(String displayName, String orgName, String country, String language) {
        this.displayName = displayName;
        this.orgName = orgName;
        this.country = country;
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanguage() {
        return language;
    }

    public String getOrgName() {
        return orgName;
    }
}
