package com.soldaza.phone.ui.homepage;

/**
 * The share screen of the 6.3 layout; it shares the same way as ShareActivity.
 */
public class ShareActivityNewV630 extends ShareActivity {
}
