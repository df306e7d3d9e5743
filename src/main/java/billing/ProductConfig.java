/*
 * Holds the inapp, subscription and consumable id lists given to setConfig. getProductList turns
 * them into one product details query list, and isConsumable decides for BillingManager whether an
 * owned inapp purchase is consumed. setConfig stores the lists without copying them, so later
 * changes to the passed lists show through.
 */
package billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;

public abstract class ProductConfig {
    private ArrayList inappList;
    private ArrayList subsList;
    private ArrayList consumableIds;
    private String userId;

    public ArrayList getProductList() {
        if (BillingManager.debugLogs) {
            System.out.println("AZA getProductList");
        }
        // Example: subsList [s1] and inappList [i1, i2] give three entries in the order s1, i1,
        // i2, each built from the id and its type string; null lists add nothing.
        ArrayList billingProductList = new ArrayList();

        if (subsList != null) {
            for (String sub : (ArrayList<String>) subsList) {
                if (BillingManager.debugLogs) {
                    System.out.println("AZA getProductList subsList " + sub);
                }
                billingProductList.add(
                    QueryProductDetailsParams.Product.a()
                        .b(sub)
                        .c("subs")
                        .a()
                );
            }
        }

        if (inappList != null) {
            for (String inapp : (ArrayList<String>) inappList) {
                if (BillingManager.debugLogs) {
                    System.out.println("AZA getProductList inappList " + inapp);
                }
                billingProductList.add(
                    QueryProductDetailsParams.Product.a()
                        .b(inapp)
                        .c("inapp")
                        .a()
                );
            }
        }
        return billingProductList;
    }

    /**
     * Any argument may be null; a null consumable list makes every purchase non-consumable.
     */
    public void setConfig(ArrayList _inappList, ArrayList _subsList, ArrayList _consumableIds, String _userId) {
        if (BillingManager.debugLogs) {
            System.out.println("AZA setConfig " + (_inappList != null ? _inappList.size() : 0) + " " + (_subsList != null ? _subsList.size() : 0) + " " + (_consumableIds != null ? _consumableIds.size() : 0));
        }
        inappList = _inappList;
        subsList = _subsList;
        consumableIds = _consumableIds;
        userId = _userId;
    }

    public boolean isConsumable(Purchase purchase) {
        // Only the first entry of the purchase's c() list is compared, and an empty list returns
        // false.
        if (consumableIds != null && purchase.c().size() != 0) {
            for (String consumable : (ArrayList<String>) consumableIds) {
                if (consumable.equals(purchase.c().get(0))) {
                    return true;
                }
            }
        }
        return false;
    }
}
