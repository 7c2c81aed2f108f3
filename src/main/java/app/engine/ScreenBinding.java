/*
 * Serves two unrelated roles, chosen by constructor. In one it is a view binding whose fields hold
 * a layout's child views. In the other it holds a SchedulingDatabase and the statement helpers
 * built on it, which EntityWriteTask and ServiceOrderDeleter read through target and the DAO
 * fields.
 */
package app.engine;

import com.dormeren.smartms.lib.core.data.db.room.dao.UpdateAdapter;
import app.db.insert.MultiTableInsertAdapter;

import app.message.db.SqlStatement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import androidx.viewbinding.ViewBinding;

public final class ScreenBinding implements ViewBinding {


    /**
     * Always 0 from the database constructor; the view constructor takes it from the caller, and
     * only 1 selects a ConstraintLayout root.
     */
    public final int kind;
    /**
     * Either the root view group or the SchedulingDatabase, depending on the constructor.
     */
    public final Object target;
    final public Object serviceOrderDao;
    final public Object assignedDayDao;
    final public Object slotDao;
    final public Object eventDao;
    final public Object alarmDao;
    final public Object logDao;
    final public Object cacheDao;

    public ScreenBinding(ViewGroup viewGroup, ViewGroup viewGroup2, ViewGroup viewGroup3, View view, ViewGroup viewGroup4, View view2, ViewGroup viewGroup5, ViewGroup viewGroup6, int kind) {
        this.kind = kind;
        // Fields receive the views in parameter order despite their DAO names; for example, the
        // second view group goes into serviceOrderDao.
        this.target = viewGroup;
        this.serviceOrderDao = viewGroup2;
        this.assignedDayDao = viewGroup3;
        this.slotDao = view;
        this.eventDao = viewGroup4;
        this.alarmDao = view2;
        this.logDao = viewGroup5;
        this.cacheDao = viewGroup6;
    }

    @Override // app.ui.ViewBinding
    public View getRoot() {
        switch (kind) {
            case 1:
                // getRoot casts target, so calling it on a database-backed instance throws
                // ClassCastException.
                return (ConstraintLayout) target;
            default:
                return (RelativeLayout) target;
        }
    }

    public ScreenBinding(SchedulingDatabase schedulingDatabase) {
        this.kind = 0;
        this.target = schedulingDatabase;
        // Each helper is bound to this same database instance.
        this.serviceOrderDao = new MultiTableInsertAdapter(schedulingDatabase, 28);
        this.assignedDayDao = new UpdateAdapter(schedulingDatabase, 28, "id");
        this.slotDao = new SqlStatement(schedulingDatabase, 22);
        this.eventDao = new SqlStatement(schedulingDatabase, 23);
        this.alarmDao = new SqlStatement(schedulingDatabase, 24);
        this.logDao = new SqlStatement(schedulingDatabase, 25);
        this.cacheDao = new SqlStatement(schedulingDatabase, 26);
    }
}
