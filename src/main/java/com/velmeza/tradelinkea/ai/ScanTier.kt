package com.velmeza.tradelinkea.ai

/**
 * FREE      — 2 scans total, no subscription, no expiry.
 * STARTER   — One-time R350 pack → 18 scans added to a running counter. Never expires.
 * PREMIUM   — R500/month  → 10 scans/day for 30 days.
 *             R700/150d   → 5 scans/day for 150 days.
 *             Multiple active subscriptions: upgrading replaces the current one.
 */
enum class ScanTier { FREE, STARTER, PREMIUM }
