package com.welvonor.android.activities

import com.welvonor.android.database.MessageModel
import java.util.ArrayList
import com.google.gson.reflect.TypeToken

// Type token for deserializing a list of messages
class MessageListTypeToken : TypeToken<ArrayList<MessageModel>>()
