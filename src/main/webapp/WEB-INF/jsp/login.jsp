<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
	<p>Status: ${status}</p>
	<form id="login">
		<input name="userName" value="Web User">
		<input name="password" type="password">
		<button>Log in</button>
	</form>
	<button id="logout">Log out</button>
	<p id="answer"></p>
	<script>
		function post(url, body) {
			fetch(url, { method: 'POST', headers: { 'Content-Type': 'application/json' }, body: body })
				.then(function(response) { return response.text(); })
				.then(function(text) { document.getElementById('answer').textContent = text; });
		}
		document.getElementById('login').onsubmit = function(event) {
			event.preventDefault();
			post('access/login', JSON.stringify({ userName: this.userName.value, password: this.password.value }));
		};
		document.getElementById('logout').onclick = function() {
			post('access/logout', '');
		};
	</script>
</body>
</html>
