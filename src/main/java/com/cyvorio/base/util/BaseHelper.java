/*
 * Inherits the DisplayUtils members unchanged and declares none of its own.
 */
package com.cyvorio.base.util;

import com.solsabex.framework.utils.DisplayUtils;

public class BaseHelper extends DisplayUtils {

}
