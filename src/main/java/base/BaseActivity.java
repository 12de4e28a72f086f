package base;

import c.c_2;

/**
 * Common base of the list screens.
 */
public class BaseActivity extends c_2 {
}
