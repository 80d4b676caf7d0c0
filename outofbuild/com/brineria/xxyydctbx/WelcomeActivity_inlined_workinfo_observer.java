// Cut unchanged from src/main/java/com/brineria/xxyydctbx/WelcomeActivity.java (first commit L476-516 and
// the imports only they used): an inlined copy of WorkManager/Room/MediatorLiveData internals, replaced
// in the built file by WorkManager.getWorkInfosByTagLiveData(tag).observe(...). Kept out of the build.
package com.brineria.xxyydctbx;

import ViewTasks.ViewTaskHelper;
import records.CourseRecord;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.v8s2_2;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;
import common.CourseUtils;
import common.QueryCallable;
import common.RoomDb;
import common.WorkManagerHolder;
import common.WorkTaskExecutor;
import maps.SourceMap;
import observers.SourceWrapper;
import database.ListItemHolder;
import database.SOQLDatagBase;
import database.TrackingLiveData;

class WelcomeActivity_inlined_workinfo_observer {
    void observe() {
                    ViewTaskHelper workManager = ViewTaskHelper.getInstance(this);
                    WorkManagerHolder wmHolder = workManager.workDatabase.workSpecDao();
                    String sql = "SELECT id, state, output, run_attempt_count, generation FROM workspec WHERE id IN\n            (SELECT work_spec_id FROM worktag WHERE tag=?)";
                    SOQLDatagBase statement = SOQLDatagBase.acquire(1, sql);
                    if (audioUrl == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, audioUrl);
                    }
                    WorkDatabase db = wmHolder.database;
                    String[] tableNames = {"WorkTag", "WorkProgress", "workspec", "worktag"};
                    QueryCallable queryCallable = new QueryCallable(wmHolder, statement);
                    ListItemHolder listItemHolder = db.p1lo7ix4h1;
                    String[] resolvedTableNames = listItemHolder.resolveViews(tableNames);
                    for (String tableName : resolvedTableNames) {
                        Map observerMap = listItemHolder.tableIdLookup;
                        String lowercase = tableName.toLowerCase(Locale.US);
                        if (!observerMap.containsKey(lowercase)) {
                            throw new IllegalArgumentException("There is no table with name ".concat(tableName).toString());
                        }
                    }
                    RoomDb roomDb = listItemHolder.liveDataContainer;
                    TrackingLiveData trackingLiveData
                            = new TrackingLiveData((WorkDatabase_Impl) roomDb.database, roomDb, queryCallable,
                            resolvedTableNames);
                    CourseRecord dispatcher = CourseUtils.courseRecord;
                    WorkTaskExecutor taskExecutor = workManager.taskExecutor;
                    Object key = new Object();
                    MediatorLiveData mediatorLiveData = new MediatorLiveData();
                    SourceMap sourceMap = mediatorLiveData.mSources = new SourceMap();
                    SourceWrapper sourceWrapper = new SourceWrapper(taskExecutor, key, dispatcher, mediatorLiveData);
                    v8s2_2 newSource = new v8s2_2(trackingLiveData, sourceWrapper);
                    v8s2_2 existing = (v8s2_2) sourceMap.putIfAbsent(trackingLiveData, newSource);
                    if (existing != null && existing.mObserver != sourceWrapper) {
                        throw new IllegalArgumentException(
                                "This source was already added with the different observer");
                    }
                    if (existing == null && mediatorLiveData.mActiveCount > 0) {
                        trackingLiveData.observeForever(newSource);
                    }
                    mediatorLiveData.observe(this, new ActivityCallback(this));
    }
}
