/*
 * Three roles. Gson stores enum constants by name, so renaming one makes saved OrgProfile JSON
 * unreadable for that value.
 */
package com.alveto.omrevaluator.clients.UserProfileClients.models;

import java.io.Serializable;

public enum UserRole implements Serializable {
    OWNER,
    ADMIN,
    TEACHER
}
