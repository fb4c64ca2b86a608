package com.norreria.bai.model

/**
 * The accessibility configuration that ApiService.fetchAcConfig parses; no field is read.
 */
class AccessibilityConfig
