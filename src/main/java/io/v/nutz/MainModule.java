package io.v.nutz;

import org.beetl.ext.nutz.BeetlViewMaker;
import org.nutz.mvc.ioc.provider.ComboIocProvider;
import org.nutz.mvc.annotation.ChainBy;
import org.nutz.mvc.annotation.Encoding;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Modules;
import org.nutz.mvc.annotation.SetupBy;
import org.nutz.mvc.annotation.Views;

/**
 * Nutz 主模块: 扫描 io.v.nutz 下的控制器
 */
@Modules(scanPackage = true)
@IocBy(type = ComboIocProvider.class, args = {"*js", "ioc/", "*anno", "io.v.nutz", "*tx"})
@Views(BeetlViewMaker.class)
@SetupBy(MainSetup.class)
@ChainBy(args = "mvc-chain.js")
@Encoding(input = "UTF-8", output = "UTF-8")
public class MainModule {
}
