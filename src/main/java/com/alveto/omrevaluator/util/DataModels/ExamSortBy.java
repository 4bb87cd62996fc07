package com.alveto.omrevaluator.util.DataModels;

/**
 * Keys by which the exam list can be ordered.
 */
public enum ExamSortBy {
    DATE,
    NAME,
    CLASS
};
