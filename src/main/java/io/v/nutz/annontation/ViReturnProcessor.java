/*
 * When the action method carries @ViReturn, replaces its return value with Result.success()
 * holding that value as data, unless it already is a Result, then continues the chain.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import org.nutz.mvc.ActionContext;
import org.nutz.mvc.ActionInfo;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.impl.processor.AbstractProcessor;

/**
 * 动作链中位于方法调用之后、视图之前, 对标注了 @ViReturn 的方法包装返回值
 */
public class ViReturnProcessor extends AbstractProcessor {

    private boolean viReturn;

    @Override
    public void init(NutConfig config, ActionInfo ai) throws Throwable {
        viReturn = ai.getMethod().isAnnotationPresent(ViReturn.class);
    }

    @Override
    public void process(ActionContext ac) throws Throwable {
        Object re = ac.getMethodReturn();
        // null is not a Result, so a null return becomes a success with null data.
        if (viReturn && !(re instanceof Result)) {
            ac.setMethodReturn(Result.success().addData(re));
        }
        doNext(ac);
    }
}
