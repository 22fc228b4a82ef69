-- 外围系统的表(用户、工会、单位、角色), 本模块只读
CREATE TABLE IF NOT EXISTS sys_user (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    loginname VARCHAR(100),
    username VARCHAR(100),
    sex VARCHAR(10),
    mobile VARCHAR(20),
    unitid VARCHAR(32),
    unionid VARCHAR(32),
    member BOOLEAN
);
CREATE TABLE IF NOT EXISTS sys_union (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    unionname VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS sys_unit (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    name VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS sys_role (
    id VARCHAR(32) NOT NULL PRIMARY KEY,
    name VARCHAR(100)
);
-- user: 用户连同所属工会、单位名称
CREATE OR REPLACE VIEW `user` AS
SELECT u.*, un.unionname, dw.name AS unitname
FROM sys_user u
    LEFT JOIN sys_union un ON un.id = u.unionid
    LEFT JOIN sys_unit dw ON dw.id = u.unitid;
