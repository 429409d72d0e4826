package edu.ixderel.oceans.core;

/**
 * Annotation that flags a public API element as subject to change.
 */
public @interface Beta {
}
