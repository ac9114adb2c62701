// Stand-in for Google Play Billing (not served by any registry): which products to describe.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    List<Product> getProductList() {
        return products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Product> products = new ArrayList<>();

        public Builder setProductList(List<Product> list) {
            products.clear();
            products.addAll(list);
            return this;
        }

        public QueryProductDetailsParams build() {
            // An empty list, or products of mixed types, is accepted here. The library's build
            // throws IllegalArgumentException for it.
            return new QueryProductDetailsParams(products);
        }
    }

    public static final class Product {
        private final String productId;
        private final String productType;

        private Product(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        String getProductId() {
            return productId;
        }

        String getProductType() {
            return productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder setProductId(String id) {
                productId = id;
                return this;
            }

            public Builder setProductType(String type) {
                productType = type;
                return this;
            }

            public Product build() {
                // A missing id or type passes here. The library rejects it.
                return new Product(productId, productType);
            }
        }
    }
}
