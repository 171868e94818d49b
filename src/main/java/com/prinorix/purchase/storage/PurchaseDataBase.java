/*
 * Declares the purchase database type that exposes the purchase data access object.
 */
package com.prinorix.purchase.storage;

import e.z.j_2;

abstract public class PurchaseDataBase extends j_2 {
    public abstract PurchaseDao purchaseDao();
}
