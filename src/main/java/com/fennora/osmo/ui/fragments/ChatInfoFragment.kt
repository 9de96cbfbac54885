/*
 * Shows details of one chat in a dialog. onCreate reads the chat id from the arguments, and
 * onCreateView builds the toolbar and the RecyclerView with its adapter. onViewCreated then gives
 * the id to a ChatInfoViewModel and observes its chat data. Each emission refreshes the adapter
 * from the view model and retitles the toolbar. Tapping a contact opens ContactDetailsFragment
 * with that contact in its arguments, and the toolbar's navigation button closes the dialog.
 */
package com.fennora.osmo.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.adapters.ChatInfoAdapter
import com.fennora.osmo.viewmodels.ChatInfoViewModel
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.contact.Contact

class ChatInfoFragment : AppRetainDialogFragment(), ChatInfoAdapter.OnClickListener {
    /**
     * Set to an empty string when no id is supplied, so later reads never hit an uninitialized
     * lateinit.
     */
    private lateinit var chatId: String
    private lateinit var adapter: ChatInfoAdapter
    private lateinit var toolbar: Toolbar
    /**
     * Stays null until onViewCreated obtains it.
     */
    private var viewModel: ChatInfoViewModel? = null

    private fun onNavigationClick(view: View) {
        closeDialog()
    }

    override fun onContactClicked(contact: Contact?) {
        Log.i("ChatInfoFragment", "Contact $contact clicked")
        val fragment = ContactDetailsFragment()
        val args = Bundle()
        // Stored as a Serializable extra, and a null contact is stored as null.
        args.putSerializable("com.torrovo.osmo.extra.CONTACT_DETAILS", contact)
        fragment.arguments = args
        navigateToDialogFragment(FRAGMENT_ID, fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            chatId = requireArguments().getString("com.torrovo.osmo.extra.CHAT_ID", "")
        }
        // Only true when arguments were null, because getString with a default never returns null.
        if (!::chatId.isInitialized) {
            chatId = ""
            Log.d("ChatInfoFragment", "chat id not initialized")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.chat_info_layout, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        adapter = ChatInfoAdapter(this)
        val chatInfoList = view.findViewById<View>(R.id.infoList) as RecyclerView
        val layoutManager = LinearLayoutManager(activity)
        chatInfoList.layoutManager = layoutManager
        chatInfoList.itemAnimator = DefaultItemAnimator()
        chatInfoList.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment rather than its view, so the same instance is reused when the
        // view is rebuilt.
        viewModel = ViewModelProvider(this).get(ChatInfoViewModel::class.java)
        viewModel?.setChatId(chatId)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // adapter and toolbar tied to that view are not touched afterwards.
        viewModel?.chatData?.observe(viewLifecycleOwner) { data ->
            Log.d("ChatInfoFragment", "observer $data")
            adapter.updateViewModel(viewModel)
            toolbar.title = data.getChatDisplayTitle(requireContext())
        }
    }

    companion object {
        const val FRAGMENT_ID = "chat_info_fragment"
    }
}
