/*
 * Callbacks a running Lorrivia request uses to report success, an init outcome or a service
 * failure.
 */
package com.lorrivia.host.drm;

interface LorriviaDrmObserver
{
  public abstract void onVerifyAppSuccess();

  public abstract void onInitDone(Lorrivia.LorriviaDRMInitStatus status, ActionDialog dialog);

  public abstract void onServiceFailure(SDKResponse.LorriviaDRMResponseStatus responseStatus, String responseData, ActionDialog dialog);
}
