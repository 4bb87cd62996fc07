/*
 * Read-only account record: string id, country and type plus two integer counters, credit and
 * cumulativeCredit, all set together by the constructor.
 */
package com.alveto.omrevaluator.Serializables;

import java.io.Serializable;

public class SmsAccount implements Serializable {
    private String id;
    private int credit;
    /**
     * Stored independently of credit; nothing in this class keeps the two values in step.
     */
    private int cumulativeCredit;
    private String country;
    private String type;

    public SmsAccount(String id, int credit, int cumulativeCredit, String country, String type) {
        this.id = id;
        this.credit = credit;
        this.cumulativeCredit = cumulativeCredit;
        this.country = country;
        this.type = type;
    }

    public SmsAccount() {
    }

    public String getCountry() {
        return country;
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
