package com.example.ui

import com.example.data.Member

class ActiveMemberResolver {
    // Falls back to the first member, then to a built-in admin member.
    suspend operator fun invoke(members: List<Member>, activeMemberId: String): Member {
        // Duplicate ids resolve to the first match, and an empty list yields the built-in member,
        // so the result is never null.
        return members.find { it.id == activeMemberId } ?: members.firstOrNull() ?: Member("member-asha", "Asha (Aama - Admin)", "asha@household.example", "ADMIN", "household-primary")
    }
}
