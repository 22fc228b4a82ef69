var ioc = {
    conf : {
        type : "org.nutz.ioc.impl.PropertiesProxy",
        fields : {
            paths : ["db.properties"]
        }
    },
    dataSource : {
        type : "org.mariadb.jdbc.MariaDbPoolDataSource",
        fields : {
            url : {java : "$conf.get('db.url')"},
            user : {java : "$conf.get('db.username')"},
            password : {java : "$conf.get('db.password')"}
        },
        events : {
            depose : "close"
        }
    },
    dao : {
        type : "org.nutz.dao.impl.NutDao",
        args : [{refer : "dataSource"}]
    },
    // 各模型的通用服务, 按模型类名命名
    Session : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.workersCongress.model.Session"}},
    Delegation : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.workersCongress.model.Delegation"}},
    DelegationMakeUpUnion : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.workersCongress.model.DelegationMakeUpUnion"}},
    Representative : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.workersCongress.model.Representative"}},
    OrganizationUser : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.workersCongress.model.OrganizationUser"}},
    Jdh_jdhxx : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.jdh.model.cb.Jdh_jdhxx"}},
    Jdh_db : {type : "io.v.nutz.service.impl.ViServiceImpl", args : [{refer : "dao"}], fields : {entityType : "io.v.nutz.jdh.model.db.Jdh_db"}}
};
