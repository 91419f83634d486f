package com.velmeza.tradelinkea.ai

/** Describes whether a scan can proceed right now, and why not if it can't. */
enum class ScanPermission {
    /** One of the 2 free scans still available. */
    ALLOWED_FREE,
    /** Starter pack credits remain. */
    ALLOWED_STARTER,
    /** Active premium subscription with daily quota remaining. */
    ALLOWED_PREMIUM,
    /** Premium subscription exists but today's daily cap is already consumed. */
    PREMIUM_DAILY_LIMIT_REACHED,
    /** No free scans left, no starter credits, no active subscription. */
    REQUIRES_SUBSCRIPTION
}
