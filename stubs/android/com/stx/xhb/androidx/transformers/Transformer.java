// Stand-in for XBanner (com.stx.xhb.androidx): page-switch effects. Default is a plain switch.
package com.stx.xhb.androidx.transformers;

public enum Transformer {
    Default
}
