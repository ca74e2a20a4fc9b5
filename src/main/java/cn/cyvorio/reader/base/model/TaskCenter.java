/*
 * Models the task center: whether the user has paid, a track of reward boxes with the user's
 * activity points, and the list of tasks. parse fills taskBox and taskList from the nested data
 * object. TaskBox holds TaskReward boxes, and both Task and TaskReward map the server's
 * receiveState codes 0 to 3 onto TaskStatus. loadSampleTasks fills the same fields with fixed
 * values and uses no JSON.
 */
package cn.cyvorio.reader.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCenter extends Response implements Serializable {

    public boolean isPaid;
    /**
     * Starts as an empty box built from null, so loadSampleTasks can append to its list without
     * parse having run.
     */
    public TaskBox taskBox = new TaskBox(null);
    public List<Task> taskList = new ArrayList<>();

    @Override
    public void parse(JSONObject data) {
        super.parse(data);
        if (data != null) {
            JSONObject jsonObject = data.optJSONObject("data");
            // Read with optBoolean, unlike the 0/1 integer flags used elsewhere; a missing key
            // gives false.
            isPaid = jsonObject.optBoolean("isPaid");
            taskBox = new TaskBox(jsonObject.optJSONObject("taskBox"));
            JSONArray array = jsonObject.optJSONArray("taskList");
            // taskBox is replaced, but taskList is appended to, so tasks loaded earlier stay ahead
            // of the parsed ones.
            for (int i=0; i<array.length(); i++) {
                Task task = new Task(array.optJSONObject(i));
                taskList.add(task);
            }
        }
    }

    /**
     * 加载测试任务
     */
    public void loadSampleTasks() {
        // Fixed values: 2 boxes with ids "0" and "1" and thresholds 30 and 60, plus 10 tasks, each
        // at 10 of 30, with actPoint 0 to 9.
        isPaid = true;
        // Set equal to the first box's threshold of 30.
        taskBox.userPoint = 30;

        for (int i=0; i<2; i++) {
            TaskReward reward = new TaskReward(null);
            reward.boxId = "" + i;
            // i = 0 gives 30 and i = 1 gives 60.
            reward.num = 30 + i * 30;
            reward.status = TaskStatus.TASK_STATUS_GO;

            taskBox.list.add(reward);
        }

        for (int i=0; i<10; i++) {
            Task task = new Task(null);
            task.taskName = "taskName   " + i;
            task.currentLength = 10;
            task.totalLength = 30;
            task.actPoint = i;
            task.status = TaskStatus.TASK_STATUS_GET;

            taskList.add(task);
        }
    }

    /**
     * Inner class. A null argument keeps an empty list and zero points.
     */
    public class TaskBox implements Serializable {
        public List<TaskReward> list = new ArrayList<>();
        public int userPoint; // 用户活跃度

        public TaskBox(JSONObject data) {
            if (data != null) {
                userPoint = data.optInt("userPoint");
                JSONArray array = data.optJSONArray("list");
                // A non-null box object is expected to carry a list array.
                for (int i=0; i<array.length(); i++) {
                    TaskReward reward = new TaskReward(array.optJSONObject(i));
                    list.add(reward);
                }
            }
        }
    }

    public class Task implements Serializable {
        /**
         * Stays TASK_STATUS_WAIT when receiveState is missing or outside 0 to 3.
         */
        public TaskStatus status = TaskStatus.TASK_STATUS_WAIT;
        public int type;    // 任务编号
        public String taskName;
        public int currentLength;
        public int totalLength;
        public int actPoint;

        public int readType;             //阅读方案类型
        public String categoryId;        //读本包id
        public String famousPackageName; //名人读本包名字
        public Task(JSONObject data) {
            if (data != null) {
                type = data.optInt("type");
                taskName = data.optString("taskName");
                currentLength = data.optInt("currentLength");
                totalLength = data.optInt("totalLength");
                actPoint = data.optInt("actPoint");
                // Codes 0 to 3 map in enum order; for example, 2 gives TASK_STATUS_GET.
                switch (data.optInt("receiveState")) {
                    case 0:
                        status = TaskStatus.TASK_STATUS_WAIT;
                        break;
                    case 1:
                        status = TaskStatus.TASK_STATUS_GO;
                        break;
                    case 2:
                        status = TaskStatus.TASK_STATUS_GET;
                        break;
                    case 3:
                        status = TaskStatus.TASK_STATUS_OVER;
                        break;
                }

                // These three fields use the same keys as BookListInfo and ReadHistory.RecentBook.
                readType = data.optInt("readType");
                categoryId = data.optString("categoryId");
                famousPackageName = data.optString("famousPackageName");
            }
        }
    }

    /**
     * 宝箱
     */
    public class TaskReward implements Serializable {
        /**
         * Same default and the same receiveState mapping as Task.
         */
        public TaskStatus status = TaskStatus.TASK_STATUS_WAIT;
        public String boxId;
        public int num;

        public TaskReward(JSONObject data) {
            if (data != null) {
                boxId = data.optString("boxId");
                num = data.optInt("num");
                switch (data.optInt("receiveState")) {
                    case 0:
                        status = TaskStatus.TASK_STATUS_WAIT;
                        break;
                    case 1:
                        status = TaskStatus.TASK_STATUS_GO;
                        break;
                    case 2:
                        status = TaskStatus.TASK_STATUS_GET;
                        break;
                    case 3:
                        status = TaskStatus.TASK_STATUS_OVER;
                        break;
                }
            }
        }
    }

    /**
     * The order matches receiveState codes 0 to 3, as used by Task and TaskReward.
     */
    public enum TaskStatus {
        TASK_STATUS_WAIT, // 未达到
        TASK_STATUS_GO, // 待领取（完成）
        TASK_STATUS_GET, // 待执行（已领取）
        TASK_STATUS_OVER, // 过期
    }
}
