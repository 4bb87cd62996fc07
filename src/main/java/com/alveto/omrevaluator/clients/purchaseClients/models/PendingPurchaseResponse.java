package com.alveto.omrevaluator.clients.purchaseClients.models;

import java.io.Serializable;

/**
 * The server's answer about a pending Play purchase: its token and whether it has been paid.
 */
public class PendingPurchaseResponse implements Serializable {
    public String purchaseToken;
    public boolean purchased;
}
