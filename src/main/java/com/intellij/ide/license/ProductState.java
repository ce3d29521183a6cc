/*
 * Pairs a product's license with its subscription message. A null message means no subscription is
 * offered, which ConsentModel.value reads as false.
 */
package com.intellij.ide.license;

/** A product's license, and the subscription it offers, if any. */
public final class ProductState {
  private final com.intellij.licensing.model.License license;
  private final String subscriptionMessage;

  public ProductState(com.intellij.licensing.model.License license, String subscriptionMessage) {
    this.license = license;
    this.subscriptionMessage = subscriptionMessage;
  }

  public com.intellij.licensing.model.License getLicense(long key) { return license; }

  public String getSubscriptionMessage() { return subscriptionMessage; }
}
