/*
 * Makes @RequiresAuthentication on a controller class count, on top of the method-level checks the
 * parent processor runs. init records once per action whether the class is annotated. process
 * stops a subject that is not logged in before the parent's checks and the rest of the chain run.
 * Such a request gets a 401 with a Basic challenge for realm workersCongress.
 */
package io.v.nutz.annontation;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.integration.shiro.NutShiroProcessor;
import org.nutz.mvc.ActionContext;
import org.nutz.mvc.ActionInfo;
import org.nutz.mvc.NutConfig;

/**
 * NutShiroProcessor 只看方法上的注解; 这里再让控制器类上的 @RequiresAuthentication 生效,
 * 未登录时以 401 要求 Basic 登录
 */
public class ShiroAuthProcessor extends NutShiroProcessor {

    private boolean classAuthentication;

    @Override
    public void init(NutConfig config, ActionInfo ai) throws Throwable {
        super.init(config, ai);
        classAuthentication = ai.getModuleType().isAnnotationPresent(RequiresAuthentication.class);
    }

    @Override
    public void process(ActionContext ac) throws Throwable {
        if (classAuthentication && !SecurityUtils.getSubject().isAuthenticated()) {
            whenException(ac, new UnauthenticatedException());
            return;
        }
        super.process(ac);
    }

    @Override
    protected void whenUnauthenticated(ActionContext ac, UnauthenticatedException e) throws Exception {
        ac.getResponse().setHeader("WWW-Authenticate", "Basic realm=\"workersCongress\"");
        ac.getResponse().sendError(401);
    }
}
