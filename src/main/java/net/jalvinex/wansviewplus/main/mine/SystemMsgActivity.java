/*
 * Shows the account's system messages in a vertical list. initView builds the list and its
 * SystemMsgAdapter, and initData fetches the messages through MessageApi and hands them to the
 * adapter.
 */
package net.jalvinex.wansviewplus.main.mine;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity;
import net.jalvinex.wansviewplus.main.mine.adapter.SystemMsgAdapter;
import net.jalvinex.wansviewplus.support.core.api.MessageApi;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.bean.SystemMsgBean;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

/** The account's system messages; a row's action opens its app screen or web page. */
public class SystemMsgActivity extends BaseTittleActivity {
    private SystemMsgAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        getToolbar().setTittle(R.string.me_system_msg);
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The fetch callback writes to this field, so it must be set before the result arrives.
        adapter = new SystemMsgAdapter(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        new MessageApi(this).getSystemMsgs(new ResultCallback<List<SystemMsgBean>>() {
            @Override
            public void onSuccess(List<SystemMsgBean> result) {
                // The whole result goes to the adapter at once; on failure the list stays empty
                // and only a toast shows the server's message.
                adapter.setMessages(result);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                ToastUtils.show(errmsg);
            }
        });
    }
}
