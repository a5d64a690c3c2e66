/*
 * Permission names for cloud-to-device and ADM push messages and push library data, each prefixed
 * with the application id.
 */
package com.zalnenor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.campuscash.kentwired.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.campuscash.kentwired.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.campuscash.kentwired.permission.UA_DATA";
  }
}
