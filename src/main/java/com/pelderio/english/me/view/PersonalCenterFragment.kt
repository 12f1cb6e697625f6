/*
 * Personal center screen showing the user's name, avatar, completed-course count, upgrade tip, a
 * grid of tasks for the current level and an eight-step grade strip. The user comes from the
 * fragment arguments at start and from sticky RefreshUserInfo events afterwards. Both paths go
 * through setUserViewStatus, which stores the user in mUserEntity before the grid and the strip
 * read it from there. EventBus is registered in doBusiness and unregistered in onDestroy. The
 * settings and customer service buttons open their activities, and settings is handed the current
 * user under the same USER_INFO key.
 */
package com.pelderio.english.me.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import butterknife.OnClick
import com.pelderio.english.R
import com.pelderio.english.adapter.CommonAdapter
import com.pelderio.english.adapter.ViewHolder
import com.pelderio.english.base.BaseFragment
import com.pelderio.english.customer_service.view.CustomerServiceActivity
import com.pelderio.english.entity.MsgEvent
import com.pelderio.english.learn.entity.UserEntity
import com.pelderio.english.utils.GlideUtils
import com.pelderio.english.utils.Global
import com.pelderio.english.view.GradeView
import com.pelderio.english.view.GridViewForScrollView
import com.makeramen.roundedimageview.RoundedImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalCenterFragment : BaseFragment() {
    private var mPersonView: View? = null

    companion object {
        /**
         * Stores the user under USER_INFO, the key initViews reads back. A null user is stored as
         * null too.
         */
        fun getInstance(userEntity: UserEntity?): BaseFragment {
            val fragment = PersonalCenterFragment()
            val args = Bundle()
            args.putSerializable("USER_INFO", userEntity)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Starts from the global user, but initViews replaces it with the argument value, even when
     * that value is null.
     */
    private var mUserEntity = Global.mUserEntity
    override fun bindLayout(): Int {
        return R.layout.me_fragment
    }
    override fun initViews(@NonNull view: View) {
        mPersonView = view
        mUserEntity = arguments?.getSerializable("USER_INFO") as UserEntity?
        setUserViewStatus(mUserEntity)
        focusedToTop(mPersonView?.findViewById<TextView>(R.id.tv_me_title))
    }

    private fun setUserViewStatus(userInfo: UserEntity?) {
        // Stored first because gridViewAdapter and setLevelViewStatus read mUserEntity rather than
        // this argument.
        mUserEntity = userInfo
        mPersonView?.findViewById<TextView>(R.id.tv_me_student_number_of_completed_courses)
            ?.text =  String.format(
            getString(R.string.tv_me_student_number_of_completed_courses),
            (if (userInfo != null) userInfo.levelclass else 0)
        )
        // A null user or a null name shows a single space.
        mPersonView?.findViewById<TextView>(R.id.tv_me_student_name)?.text = userInfo?.ci_name ?: " "
        mPersonView?.findViewById<TextView>(R.id.tv_me_grade_upgrade_tip)?.text =
            String.format(
                getString(R.string.tv_me_grade_upgrade_tip),
                (userInfo?.levelclasslist?.numinfo ?: 0)
            )
        if (userInfo != null) {
            // nowlevel counts from one for the grid: level 3 selects list index 2, and 0 or below
            // selects index 0.
            gridViewAdapter(mPersonView, if (userInfo.nowlevel > 0) userInfo.nowlevel - 1 else 0)
        }
        if (userInfo != null) {
            setLevelViewStatus(mPersonView, userInfo.levelall)
        }

        GlideUtils.getInstance().loadHeaderUrlImage(context, userInfo?.ci_face, mPersonView?.findViewById<RoundedImageView>(R.id.iv_me_student_header))
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshUserInfo(refreshUserInfo: MsgEvent.RefreshUserInfo) {
        setUserViewStatus(refreshUserInfo.userEntity)
    }

    override fun doBusiness(@NonNull context: Context) {
        registerEventBus()
    }

    private fun setLevelViewStatus(view: View?, levelAll: Int) {
        // Holds the eight grade views in strip order. It stays empty when view is null, so the
        // loop below does nothing.
        var levelArrayList: MutableList<GradeView> = ArrayList<GradeView>()
        view?.apply {
            levelArrayList = mutableListOf<GradeView>(
                findViewById(R.id.grade_view),
                findViewById(R.id.gradeView2),
                findViewById(R.id.gradeView3),
                findViewById(R.id.gradeView4),
                findViewById(R.id.gradeView5),
                findViewById(R.id.gradeView6),
                findViewById(R.id.gradeView7),
                findViewById(R.id.gradeView8)
            )
        }

        // No levels hides the whole grade strip. INVISIBLE keeps its space in the layout. Any
        // levels show it again.
        if (levelAll == 0) {
            view?.apply {
                findViewById<View>(R.id.include_grade_view)?.visibility = View.INVISIBLE
            }
            return
        }
        view?.findViewById<View>(R.id.include_grade_view)?.visibility = View.VISIBLE

        // Each view is first reset to the uncompleted images, so a refresh with a lower level
        // clears old marks. Then indexes below nowlevel are marked done: for example, nowlevel 3
        // completes views 0 to 2 and leaves views 3 to 7 uncompleted.
        levelArrayList.forEachIndexed { index, gradeView ->
            gradeView.gradeTopImage?.setImageResource(R.drawable.grade_top_uncompleted)
            gradeView.gradeLineImage?.setImageResource(R.drawable.grade_icon)
            if (index < mUserEntity?.nowlevel ?: 0) {
                gradeView.gradeTopImage?.setImageResource(R.drawable.grade_top_completed)
                gradeView.gradeLineImage?.setImageResource(R.drawable.grade_line)
            }
        }
    }

    private fun gridViewAdapter(view: View?, position: Int) {
        var position = position
        var adapter: TaskGridAdapter? = null
        val gridList = mUserEntity?.levelclasslist?.cnumlist
        // Clamps the index to the last list entry. With no list or an empty one, there is no
        // entry and nothing is added.
        if (position >= gridList?.size ?: 1) {
            position = (gridList?.size ?: 1) - 1
        }

        val mList: MutableList<String> = ArrayList()
        val levelList = gridList?.getOrNull(position)
        val completed = (mUserEntity?.levelclasslist?.numinfo ?: 0)
        // The count passed to the adapter is the list size minus numinfo. For example, 5 tasks
        // with numinfo 2 give 3, so TaskGridAdapter shows positions 0 to 2 as completed, 3 as
        // doing and 4 as not started.
        val uncompleted: Int = (levelList?.size ?: 0) - completed
            levelList?.let { mList.addAll(it) }
        // Without an attached context the adapter stays null, and the grid is given a null
        // adapter.
        context?.apply {
            adapter = TaskGridAdapter(this, mList, uncompleted)
        }
        view?.apply {
            findViewById<GridViewForScrollView>(R.id.grid_view_task)?.adapter = adapter
        }
    }

    @OnClick(R.id.iv_me_setting, R.id.tv_me_setting)
    fun gotoSetting(view: View) {
        val mBundle = Bundle()
        // Passes the user currently shown, which may have come from a later refresh event rather
        // than the arguments.
        mBundle.putSerializable("USER_INFO", mUserEntity)
        val intent = Intent(context, SettingActivity::class.java)
        intent.putExtras(mBundle)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterEventBus()
    }

    @OnClick(R.id.iv_me_customer_service, R.id.tv_me_customer_service)
    fun gotoCustomerService(view: View) {
        startActivity(Intent(context, CustomerServiceActivity::class.java))
    }

    /**
     * Rows are reused, so each branch sets both the label and the icon. The state depends only on
     * the position compared with completed, not on the item string.
     */
    private class TaskGridAdapter(
        context: Context,
        datas: List<String>,
        var completed:Int
    ): CommonAdapter<String>(context, datas, R.layout.item_course_task_view) {

        override fun convert(
            helper: ViewHolder?,
            item: String?,
            position: Int
        ) {
            helper?.convertView?.apply {
                    if (position < completed) {
                        findViewById<TextView>(R.id.tv_completion).text = resources.getString(R.string.tv_me_task_completed)
                        findViewById<ImageView>(R.id.iv_completion).setImageResource(R.drawable.course_completed)
                    } else if (position == completed) {
                        findViewById<TextView>(R.id.tv_completion).text = resources.getString(R.string.tv_me_task_doing)
                        findViewById<ImageView>(R.id.iv_completion).setImageResource(R.drawable.course_doing)
                    } else {
                        findViewById<TextView>(R.id.tv_completion).text = resources.getString(R.string.tv_me_task_unstart)
                        findViewById<ImageView>(R.id.iv_completion).setImageResource(R.drawable.course_unstart)
                    }
            }
        }
    }
}
