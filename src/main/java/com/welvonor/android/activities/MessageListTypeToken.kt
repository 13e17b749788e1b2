package com.welvonor.android.activities

import com.welvonor.android.database.MessageModel
import java.util.ArrayList
import n2.a_2

// Type token for deserializing a list of messages
class MessageListTypeToken : a_2<ArrayList<MessageModel>>()
