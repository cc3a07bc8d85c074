package actions

// The two texts that CopyAction copies or shares: first is the title, second the body.
typealias CopyPayload = Pair<String, String>
