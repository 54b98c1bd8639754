/*
 * A reply type in the model package, with everything inherited from BaseBean.
 */
package com.tormedex.model;

import com.tormedex.bean.BaseBean;

public class BookDetailBean extends BaseBean
{
}
