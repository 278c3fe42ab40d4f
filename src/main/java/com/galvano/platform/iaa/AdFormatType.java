package com.galvano.platform.iaa;

/**
 * 광고 유닛의 형식 (IAA 서버 광고 유닛 정보의 "ad_format_type")
 */
public enum AdFormatType {
    NONE,
    // 보상형 광고
    REWARDED,
    // 전면 광고
    INTERSTITIAL
}
