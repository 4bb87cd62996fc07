/*
 * Holds an account id, the current credit, the cumulative credit, a country and a type. They are
 * set through the five-argument constructor and then only read, and the class ties credit and
 * cumulative credit together by no rule.
 */
package com.alveto.omrevaluator.serializable;

import java.io.Serializable;

public class SmsAccount implements Serializable {
    private String id;
    private int credit;
    private int cumulativeCredit;
    private String country;
    private String type;

    public String getCountry() {
        return country;
    }

    public SmsAccount(String id, int credit, int cumulativeCredit, String country, String type) {
        this.id = id;
        this.credit = credit;
        this.cumulativeCredit = cumulativeCredit;
        this.country = country;
        this.type = type;
    }

    /**
     * Leaves the strings null and both credit counts at 0.
     */
    public SmsAccount() {
    }

    public int getCredit() {
        return credit;
    }

    public int getCumulativeCredit() {
        return cumulativeCredit;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
