package com.misatra.tarot;

/**
 * Resource identifiers for a resource type without entries.
 */
public final class EmptyResourceIds {
}
