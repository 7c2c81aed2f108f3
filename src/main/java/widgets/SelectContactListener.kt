package widgets

/**
 * Listener type of MyBusinessSelectContactBottomBar (setMyBusinessSelectContactBottomBarListener /
 * getListener). The bar does not keep it and its click listeners call nothing on it, so it declares
 * no member.
 */
interface SelectContactListener
