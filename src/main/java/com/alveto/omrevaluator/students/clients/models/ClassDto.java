package com.alveto.omrevaluator.students.clients.models;

import java.io.Serializable;

/**
 * A class as the server lists it: its name.
 */
public class ClassDto implements Serializable {
    public String className;

    public ClassDto(String className) {
        this.className = className;
    }
}
