package com.intellij.ide.dialogs;

import com.intellij.ide.license.ActivationInfo;
import com.intellij.ide.license.ProductState;

import java.util.Map;

/** The licence state that the licence dialogs show: the current product and each product's state. */
public class ConsentModel {
  private final ActivationInfo currentProduct;
  private final Map<ActivationInfo, ProductState> states;

  public ConsentModel(ActivationInfo currentProduct, Map<ActivationInfo, ProductState> states) {
    this.currentProduct = currentProduct;
    this.states = states;
  }

  public ActivationInfo getCurrentProduct(long key) { return currentProduct; }

  public ActivationInfo getActivationInfo(long key) { return currentProduct; }

  public ProductState getProductState(long key, ActivationInfo product) { return states.get(product); }

  public String getName(ActivationInfo product) { return product.getName(); }

  /** The subscription that the product offers, or null. */
  public String subscriptionMessage(ActivationInfo product, long key) {
    ProductState state = states.get(product);
    return state == null ? null : state.getSubscriptionMessage();
  }

  /** Whether the product offers a subscription. */
  public boolean value(ActivationInfo product, long key) { return subscriptionMessage(product, key) != null; }
}
