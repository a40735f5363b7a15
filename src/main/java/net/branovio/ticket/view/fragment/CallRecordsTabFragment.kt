/*
 * Shows a two-tab call history screen and runs the checks that come before an outgoing call. The
 * records list is declared in the layout, while the missed-call list is created here and attached
 * to R.id.container the first time its tab is picked. Switching tabs only hides and shows these
 * two fragments. Dialing goes in order: checkAgentStatusAndDial, then startCall,
 * resolveOutgoingNumber, makeCall and ApiClient.callOut, which ends in either a SIP call or the
 * call-waiting screen. These steps share state through ObjectPrefs under the keys "work",
 * "agent_sign_type" and "outgoint_num".
 */
package net.branovio.ticket.view.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.view.View
import kotlinx.android.synthetic.main.fragment_call_records.*
import net.branovio.ticket.R
import net.branovio.ticket.navigator.CallWaitingNavigator
import net.branovio.ticket.base.AppManager
import net.branovio.ticket.base.BaseFragment
import net.branovio.ticket.model.AgentSignType
import net.branovio.ticket.model.AgentStatus
import net.branovio.ticket.net.config.ApiCallback
import net.branovio.ticket.net.config.ApiClient
import net.branovio.ticket.net.config.ApiError
import net.branovio.ticket.pjsua.SipAccountManager
import net.branovio.ticket.util.ObjectPrefs
import net.branovio.ticket.util.ToastUtil
import net.branovio.ticket.view.activity.CallWaitingActivity

class CallRecordsTabFragment : BaseFragment() {
    
    /**
     * Looked up from the inflated layout rather than created, so it exists as soon as the view
     * does and is only ever hidden or shown, never removed.
     */
    private lateinit var recordsFragment: CallRecordListFragment
    /**
     * Created on every view creation but not added to the manager until tab 1 is first selected.
     */
    private lateinit var missedCallFragment: MissedCallListFragment
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the inflated view, so it must run after super.onViewCreated.
        recordsFragment = childFragmentManager.findFragmentById(R.id.call_records) as CallRecordListFragment
        missedCallFragment = MissedCallListFragment()
        initTabs()
    }
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_call_records
    }
    
    /**
     * 初始化Tab选项卡
     */
    private fun initTabs() {
        // 获取Tab布局
        val tabLayout = tab_layout
        // 添加外呼记录Tab
        val recordsTab: TabLayout.Tab = tabLayout.newTab()
        recordsTab.setCustomView(R.layout.tab_sub_call_records_one)
        // The tag carries the index that showTabContent switches on: 0 for records, 1 for missed
        // calls.
        recordsTab.tag = 0
        tabLayout.addTab(recordsTab)
        
        // 添加错过电话Tab
        val missedCallTab: TabLayout.Tab = tabLayout.newTab()
        missedCallTab.setCustomView(R.layout.tab_sub_call_records_two)
        missedCallTab.tag = 1
        tabLayout.addTab(missedCallTab)
        
        // tab切换监听事件
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only a real selection swaps content, and reselecting the current tab does
                // nothing.
                showTabContent(tab!!.tag as Int)
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            
            }
            
            override fun onTabReselected(tab: TabLayout.Tab?) {
            
            }
        })
        
    }
    
    // 设置tab页展示的内容
    private fun showTabContent(tabIndex: Int) {
        // 先隐藏所有tab内容, 再显示指定的tab内容
        var fragmentTransaction = childFragmentManager.beginTransaction()
        
        if (tabIndex == 1) { // 显示未接来电
            // A fragment can be added only once, so the first selection adds it and later
            // selections just show it.
            if (!missedCallFragment.isAdded) {
                fragmentTransaction
                        .hide(recordsFragment)
                        .add(R.id.container, missedCallFragment)
                        .commitAllowingStateLoss()
            } else {
                fragmentTransaction
                        .hide(recordsFragment)
                        .show(missedCallFragment)
                        .commitAllowingStateLoss()
            }
        } else { // 显示通话记录
            // Records start out visible, so selecting tab 0 commits nothing unless the missed tab
            // hid them earlier.
            if (recordsFragment.isHidden) {
                fragmentTransaction
                        .hide(missedCallFragment)
                        .show(recordsFragment)
                        .commitAllowingStateLoss()
            }
        }
    }
    
    /**
     * Only agent states "1" and "2" go on to startCall. States "0" and "10" ask the agent to sign
     * in, "4" reports the line as busy, "5" reports after-call work, and a null or unknown state
     * gets the generic abnormal-state message. Child lists such as MissedCallListFragment call
     * this through their parent.
     */
    fun checkAgentStatusAndDial(phoneNumber: String) {
        // 检查坐席状态
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.getAgentStatus(work, object : ApiCallback<AgentStatus> {
            override fun onSuccess(agentStatus: AgentStatus?) {
                if (null != agentStatus && null != agentStatus.agSta) {
                    when (agentStatus.agSta) {
                        "0", "10" -> showMessage("请进行签入后，再进行操作")
                        "1", "2" -> startCall(phoneNumber)
                        "4" -> showMessage("当前线路正忙，请稍后再试")
                        "5" -> showMessage("当前为事后处理时间，请稍后再试")
                        else -> showMessage("当前坐席状态异常，请稍后再试")
                    }
                } else {
                    showMessage("当前坐席状态异常，请稍后再试")
                }
            }
            
            override fun onError(error: ApiError) {
                ToastUtil.showShortApp(error.msg)
            }
        })
    }
    
    private fun makeCall(phoneNumber: String, callerNum: String) {
        showLoading()
        val userId = ObjectPrefs.getObject("", "") as String
        val signInType = ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String
        
        // 如果是sip方式，需要验证sip账号登录情况
        val sipAccount = if (!userId.isNullOrBlank() && signInType == AgentSignType.SIP.type) {
            userId
        } else {
            ""
        }
        
        // If the SIP account is not registered, this attempt opens the waiting screen and starts
        // registration, then returns without calling callOut.
        if (userId.isNotEmpty() && signInType == AgentSignType.SIP.type && !SipAccountManager.isRegistered()) {
            hideLoading()
            CallWaitingNavigator.navigate(context!!, "")
            AppManager.getInstance().registerSip()
            return
        }
        
        // sipAccount 非空表示当前为sip方式签入
        val work = ObjectPrefs.getObject("work", "") as String
        ApiClient.callOut(work, phoneNumber, callerNum, sipAccount, object : ApiCallback<String> {
            override fun onSuccess(callId: String?) {
                hideLoading()
                // The sign-in type is read again when the response arrives, so the branch follows
                // its value at that moment.
                if (ObjectPrefs.getObject("agent_sign_type", AgentSignType.PHONE.type) as String == AgentSignType.SIP.type) {
                    SipAccountManager.instance.makeCall(phoneNumber) // 外呼电话
                } else {
                    // 跳转到拨号等待页面
                    startActivity(Intent(context, CallWaitingActivity::class.java))
                }
                
            }
            
            override fun onError(error: ApiError) {
                hideLoading()
                // Error code 4 gets the no-outbound-permission message, and every other error
                // shows the server's own text.
                if (error.code == 4) { // 没有外呼权限
                    showMessage("您没有外呼权限，请联系管理员开通")
                } else {
                    showMessage(error.msg)
                }
            }
        })
    }
    
    // 开始呼叫电话
    private fun startCall(phoneNumber: String) {
        // Fetches the caller numbers the agent may present, and the chosen one becomes callerNum
        // for makeCall.
        ApiClient.getOutgoingNumbers(object : ApiCallback<MutableList<String>> {
            override fun onSuccess(numbers: MutableList<String>?) {
                hideLoading()
                makeCall(phoneNumber, resolveOutgoingNumber(numbers!!))
            }
            
            override fun onError(error: ApiError) {
                hideLoading()
                ToastUtil.showShortApp(error.msg)
            }
            
        })
    }
    
    /**
     * 号码显示合法性验证，如果当前保存显示号码不在允许范围内，则取列表第一个
     */
    private fun resolveOutgoingNumber(numbers: MutableList<String>): String {
        // For example, with a saved "A" and a list of ["B","C"], it returns "B" and saves it. With
        // an empty list, the saved value is returned unchanged.
        var curNum = ObjectPrefs.getObject("outgoint_num", "") as String
        if (containsNumber(numbers, curNum)) return curNum
        
        if (numbers.isNotEmpty()) {
            curNum = numbers[0]
            ObjectPrefs.put("outgoint_num", curNum)
        }
        return curNum
    }
    
    /**
     * A linear scan with exact string equality, so an empty list always gives false.
     */
    private fun containsNumber(numbers: MutableList<String>, matchNumber: String): Boolean {
        numbers.forEachIndexed { _, number ->
            if (matchNumber == number) return true
        }
        return false
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
