/*
 * Runs as a WorkManager coroutine job that takes one snapshot of the primary household's bill
 * reminders and posts a notification for each unpaid bill that is overdue, due within a day, or
 * due within three days. doWork sorts each bill into a tier by the gap between its due date and
 * now, then passes a title, message and ID to showNotification. showNotification creates the
 * channel if needed and posts a notification that opens the main activity when tapped. Any
 * exception ends the run as a failure.
 */
package com.example.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.firstOrNull

class BillReminderWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    private val TAG = "BillReminderWorker"
    private val CHANNEL_ID = "bill_reminders_channel"

    override suspend fun doWork(): Result {
        Log.d(TAG, "Starting bill reminder check")
        val context = applicationContext
        try {
            val repository = KoshRepository.getRepository(context)
            // firstOrNull reads only the first emission of each flow. With no primary household
            // there is nothing to check, so the run still counts as a success.
            val household = repository.primaryHousehold.firstOrNull() ?: return Result.success()
            val bills = repository.getBillReminders(household.id).firstOrNull() ?: emptyList()
            val now = System.currentTimeMillis()
            val oneDayMs = 24 * 60 * 60 * 1000L
            val threeDaysMs = 3 * oneDayMs

            for (bill in bills) {
                // Each tier adds its own offset (0, 1 or 3) to the bill's hash, so the tiers get
                // different notification IDs. Posting the same tier for the same bill again
                // replaces the earlier notification.
                if (!bill.isPaid) {
                    // diff is the number of milliseconds until the due date. For a bill due in two
                    // days it is 172,800,000, which is above one day and at most three days, so
                    // the upcoming branch fires. A diff of exactly zero matches no branch.
                    val diff = bill.dueDate - now
                    if (diff < 0) {
                        // Overdue
                        showNotification(context, bill.id.hashCode(), "Bill Overdue: ${bill.title}", "Your bill of NPR ${bill.amountPaisa / 100} is overdue!")
                    } else if (diff <= oneDayMs && diff > 0) {
                        // Due tomorrow
                        showNotification(context, bill.id.hashCode() + 1, "Bill Due Tomorrow: ${bill.title}", "NPR ${bill.amountPaisa / 100} is due tomorrow.")
                    } else if (diff <= threeDaysMs && diff > oneDayMs) {
                        // Due in 3 days
                        showNotification(context, bill.id.hashCode() + 3, "Upcoming Bill: ${bill.title}", "NPR ${bill.amountPaisa / 100} is due in 3 days.")
                    }
                }
            }
            return Result.success()
        } catch (e: Exception) {
            // This also catches a failed Class.forName lookup in showNotification. Result.failure
            // tells WorkManager not to retry this run.
            Log.e(TAG, "Error checking bills", e)
            return Result.failure()
        }
    }

    private fun showNotification(context: Context, notificationId: Int, title: String, message: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. Creating a channel whose ID already exists
        // leaves it unchanged, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Bill Reminders",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(context, Class.forName("com.example.ui.MainActivity")).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(notificationId, notification)
    }
}
