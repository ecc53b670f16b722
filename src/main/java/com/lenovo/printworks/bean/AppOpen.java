/*
 * A DbUtils table row for an app-open record, keyed by an integer id, holding a phone number and
 * app version.
 */
package com.lenovo.printworks.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "AppOpen")
public class AppOpen {

    @Id
    public int id;
    @Column(column = "phoneNumber")
    public String phoneNumber;
    @Column(column = "appVersion")
    public String appVersion;
    
    
}
