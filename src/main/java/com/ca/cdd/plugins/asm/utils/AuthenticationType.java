package com.ca.cdd.plugins.asm.utils;

/** Enum of Supported Authentication Types */
public enum AuthenticationType {
  /**
   * Matched case-insensitively by name against the "authenticationType" endpoint property.
   */
  BASIC,
  BEARER
}
